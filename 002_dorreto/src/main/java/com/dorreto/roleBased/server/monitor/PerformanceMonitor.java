/*
 * Times named operations per thread and reports the finished ones as one JSON summary. start opens
 * a timing record in the calling thread's session, addMetadata attaches key/value pairs while it
 * is open, and end closes it into the completed list. log renders every completed record with
 * buildJsonLog, dispatches the JSON as a PERFORMANCE_TRACKING server event, writes it to the
 * logger and then clears the completed list. Sessions live in a ThreadLocal, so start, end and log
 * must be called on the same thread to see the same records.
 */
package com.dorreto.roleBased.server.monitor;

import com.solvelix.connect.model.ServerEvent;
import com.solvelix.connect.server.controllers.ConfigurationController;
import com.solvelix.connect.server.controllers.ControllerFactory;
import com.solvelix.connect.server.controllers.EventController;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceMonitor {

    private final Logger LOGGER = LogManager.getLogger(getClass());

    /**
     * Read without a lock in getInstance, so volatile makes sure a thread never sees a partly
     * built instance.
     */
    private static volatile PerformanceMonitor instance;

    /**
     * Each thread gets its own session, so records from concurrent requests never mix, and no
     * locking is needed.
     */
    private final ThreadLocal<PerformanceSession> sessionHolder = new ThreadLocal<>();

    private final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault());

    private EventController eventController;
    private ConfigurationController configurationController;

    private static class PerformanceSession {
        /**
         * Keyed by operation name, so only one timing per name can be open at a time in a thread.
         */
        Map<String, PerformanceRecord> activeRecords = new HashMap<>();
        List<PerformanceRecord> completedRecords = new ArrayList<>();
    }

    private static class PerformanceRecord {
        String operation;
        long startTime;
        long endTime;
        long duration;
        Map<String, Object> metadata;
    }

    /**
     * A failure here is only logged and leaves both controllers null; the monitor still times
     * operations, and logToServerEvent then skips dispatch.
     */
    private PerformanceMonitor() {
        try {
            ControllerFactory factory = ControllerFactory.getFactory();
            this.eventController = factory.createEventController();
            this.configurationController = factory.createConfigurationController();
        } catch (Exception e) {
            LOGGER.warn("Failed to initialize controllers for PerformanceMonitor: " + e.getMessage());
        }
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each building an instance.
     */
    public static PerformanceMonitor getInstance() {
        if (instance == null) {
            synchronized (PerformanceMonitor.class) {
                if (instance == null) {
                    instance = new PerformanceMonitor();
                }
            }
        }
        return instance;
    }

    public void start(String operation) {
        start(operation, null);
    }

    /**
     * The session is created lazily on the first start in a thread. Starting a name that is
     * already open replaces its record and restarts its clock. The caller's metadata map is
     * copied, so later changes to it do not reach the record.
     */
    public void start(String operation, Map<String, Object> metadata) {
        PerformanceSession session = sessionHolder.get();

        if (session == null) {
            session = new PerformanceSession();
            sessionHolder.set(session);
        }

        PerformanceRecord record = new PerformanceRecord();
        record.operation = operation;
        record.startTime = System.currentTimeMillis();
        record.metadata = (metadata != null) ? new HashMap<>(metadata) : new HashMap<>();

        session.activeRecords.put(operation, record);
    }

    /**
     * Only an open record can be ended; an unknown name or a second end for the same name just
     * logs a warning and records nothing.
     */
    public void end(String operation) {
        PerformanceSession session = sessionHolder.get();

        if (session == null) {
            LOGGER.warn("[PERFORMANCE] No session found for operation: " + operation);
            return;
        }

        PerformanceRecord record = session.activeRecords.get(operation);

        if (record == null) {
            LOGGER.warn("[PERFORMANCE] No active record found for operation: " + operation);
            return;
        }

        record.endTime = System.currentTimeMillis();
        // Wall-clock milliseconds, so an operation started at 1000 and ended at 1120 records a
        // duration of 120.
        record.duration = record.endTime - record.startTime;

        session.completedRecords.add(record);
        session.activeRecords.remove(operation);
    }

    /**
     * Records that are still open are not included and stay open; only the completed list is
     * cleared once the output is written.
     */
    public void log() {
        PerformanceSession session = sessionHolder.get();

        if (session == null || session.completedRecords.isEmpty()) {
            LOGGER.info("[PERFORMANCE] No operations to log");
            return;
        }

        String jsonLog = buildJsonLog(session.completedRecords);

        logToServerEvent(jsonLog, session.completedRecords.size());

        LOGGER.info("[PERFORMANCE] " + jsonLog);

        session.completedRecords.clear();
    }

    /**
     * Drops the whole session, including open records, which also frees the thread's entry when
     * threads are pooled.
     */
    public void reset() {
        sessionHolder.remove();
    }

    /**
     * For records lasting 120 and 30 ms, the output holds two operation objects, a comma after the
     * first only, "totalOperations": 2 and "totalDuration": 150.
     */
    private String buildJsonLog(List<PerformanceRecord> records) {
        StringBuilder json = new StringBuilder();
        json.append("{\n");
        json.append("  \"operations\": [\n");

        for (int i = 0; i < records.size(); i++) {
            PerformanceRecord record = records.get(i);

            json.append("    {\n");
            json.append("      \"operation\": \"").append(escapeJson(record.operation)).append("\",\n");
            json.append("      \"startTime\": \"").append(dateFormat.format(Instant.ofEpochMilli(record.startTime)))
                    .append("\",\n");
            json.append("      \"endTime\": \"").append(dateFormat.format(Instant.ofEpochMilli(record.endTime))).append("\",\n");
            json.append("      \"duration\": ").append(record.duration);

            if (record.metadata != null && !record.metadata.isEmpty()) {
                json.append(",\n      \"metadata\": {\n");
                int metaCount = 0;
                for (Map.Entry<String, Object> entry : record.metadata.entrySet()) {
                    if (metaCount > 0) {
                        json.append(",\n");
                    }
                    json.append("        \"").append(escapeJson(entry.getKey())).append("\": ");
                    Object value = entry.getValue();
                    // Numbers and booleans are written bare. Anything else, including a null
                    // value, goes through String.valueOf and is quoted, so null appears as "null".
                    if (value instanceof Number || value instanceof Boolean) {
                        json.append(value);
                    } else {
                        json.append("\"").append(escapeJson(String.valueOf(value))).append("\"");
                    }
                    metaCount++;
                }
                json.append("\n      }");
            }

            json.append("\n    }");
            if (i < records.size() - 1) {
                json.append(",");
            }
            json.append("\n");
        }

        json.append("  ],\n");
        json.append("  \"totalOperations\": ").append(records.size()).append(",\n");

        long totalDuration = 0;
        for (PerformanceRecord record : records) {
            totalDuration += record.duration;
        }

        json.append("  \"totalDuration\": ").append(totalDuration).append("\n");
        json.append("}");

        return json.toString();
    }

    /**
     * The backslash must be replaced first; otherwise the backslashes added for quotes and control
     * characters would be doubled again.
     */
    private String escapeJson(String str) {
        if (str == null)
            return "";
        return str.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }

    /**
     * The operation count travels as a separate string attribute next to the full JSON. Any
     * exception from building or dispatching the event is caught here, so log still writes to the
     * logger.
     */
    private void logToServerEvent(String jsonLog, int operationCount) {
        if (eventController == null || configurationController == null) {
            LOGGER.warn("EventController or ConfigurationController not initialized");
            return;
        }

        try {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("performanceData", jsonLog);
            attributes.put("operationCount", String.valueOf(operationCount));

            ServerEvent event = new ServerEvent(
                    configurationController.getServerId(),
                    "PERFORMANCE_TRACKING",
                    ServerEvent.Level.INFORMATION,
                    ServerEvent.Outcome.SUCCESS,
                    attributes);

            eventController.dispatchEvent(event);

        } catch (Exception e) {
            LOGGER.warn("Failed to log performance to ServerEvent: " + e.getMessage());
        }
    }

    /**
     * Ignored silently when no session exists or the operation is not open, so metadata cannot be
     * added after end.
     */
    public void addMetadata(String operation, String key, Object value) {
        PerformanceSession session = sessionHolder.get();
        if (session == null) {
            return;
        }

        PerformanceRecord record = session.activeRecords.get(operation);
        if (record != null) {
            record.metadata.put(key, value);
        }
    }

    /**
     * Counts records completed since the last log call; it returns 0 when the thread has no
     * session.
     */
    public int getCompletedCount() {
        PerformanceSession session = sessionHolder.get();
        return (session != null) ? session.completedRecords.size() : 0;
    }

}
