package com.dorreto.roleBased.server.monitor;

import com.solvelix.connect.model.ServerEvent;
import com.solvelix.connect.server.controllers.EventController;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PerformanceMonitorTest {

    @Test
    void logDispatchesTheCompletedOperations() {
        PerformanceMonitor monitor = PerformanceMonitor.getInstance();
        monitor.start("load \"roles\"", Map.of("count", 3));
        monitor.start("still running");
        monitor.end("load \"roles\"");
        monitor.log();
        monitor.reset();

        List<ServerEvent> events = EventController.getInstance().getEvents();
        ServerEvent event = events.get(events.size() - 1);
        assertEquals("PERFORMANCE_TRACKING", event.getName());
        assertEquals("1", event.getAttributes().get("operationCount"));
        JSONObject data = new JSONObject(event.getAttributes().get("performanceData"));
        assertEquals(1, data.getInt("totalOperations"));
        JSONObject operation = data.getJSONArray("operations").getJSONObject(0);
        assertEquals("load \"roles\"", operation.getString("operation"));
        assertEquals(3, operation.getJSONObject("metadata").getInt("count"));
    }

    @Test
    void threadsLoggingAtOnceKeepTheirOwnTimes() throws Exception {
        PerformanceMonitor monitor = PerformanceMonitor.getInstance();
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<?>> runs = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            runs.add(pool.submit(() -> {
                for (int i = 0; i < 200; i++) {
                    monitor.start("step");
                    Thread.sleep(i % 3);
                    monitor.end("step");
                    monitor.log();
                }
                return null;
            }));
        }
        for (Future<?> run : runs) {
            run.get();
        }
        pool.shutdown();

        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
        for (ServerEvent event : EventController.getInstance().getEvents()) {
            JSONObject operation = new JSONObject(event.getAttributes().get("performanceData")).getJSONArray("operations").getJSONObject(0);
            Duration between = Duration.between(LocalDateTime.parse(operation.getString("startTime"), format),
                    LocalDateTime.parse(operation.getString("endTime"), format));
            assertEquals(operation.getLong("duration"), between.toMillis(), operation.toString());
        }
    }
}
