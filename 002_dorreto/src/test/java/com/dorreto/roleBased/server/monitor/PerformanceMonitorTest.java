/*
 * Checks that PerformanceMonitor.log reports only operations that were both started and ended, as
 * the newest host event named PERFORMANCE_TRACKING. That event carries the operation count and a
 * performanceData JSON holding each operation's name and metadata.
 */
package com.dorreto.roleBased.server.monitor;

import com.solvelix.connect.model.ServerEvent;
import com.solvelix.connect.server.controllers.EventController;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PerformanceMonitorTest {

    @Test
    void logDispatchesTheCompletedOperations() {
        PerformanceMonitor monitor = PerformanceMonitor.getInstance();
        // The name holds quotes so the JSON parse below shows they survive encoding.
        monitor.start("load \"roles\"", Map.of("count", 3));
        // Never ended, so it must not be counted: the expected count is 1, not 2.
        monitor.start("still running");
        monitor.end("load \"roles\"");
        monitor.log();
        monitor.reset();

        List<ServerEvent> events = EventController.getInstance().getEvents();
        // The newest event is taken, as other tests may have logged events before this one.
        ServerEvent event = events.get(events.size() - 1);
        assertEquals("PERFORMANCE_TRACKING", event.getName());
        assertEquals("1", event.getAttributes().get("operationCount"));
        JSONObject data = new JSONObject(event.getAttributes().get("performanceData"));
        assertEquals(1, data.getInt("totalOperations"));
        JSONObject operation = data.getJSONArray("operations").getJSONObject(0);
        assertEquals("load \"roles\"", operation.getString("operation"));
        assertEquals(3, operation.getJSONObject("metadata").getInt("count"));
    }
}
