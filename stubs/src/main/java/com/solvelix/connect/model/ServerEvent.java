// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.model;

import java.util.Map;

public class ServerEvent {
    public enum Level {
        INFORMATION, WARNING, ERROR
    }

    public enum Outcome {
        SUCCESS
    }

    private final String name;
    private final Level level;
    private final Map<String, String> attributes;

    public ServerEvent(String serverId, String name, Level level, Outcome outcome, Map<String, String> attributes) {
        this.name = name;
        this.level = level;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public Level getLevel() {
        return level;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
