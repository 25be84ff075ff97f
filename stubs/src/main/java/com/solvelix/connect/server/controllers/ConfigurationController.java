// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.controllers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The server's id and its saved properties, by category and name, in memory. */
public class ConfigurationController {
    private static final ConfigurationController INSTANCE = new ConfigurationController();
    private final String serverId = UUID.randomUUID().toString();
    private final Map<String, String> properties = new ConcurrentHashMap<>();

    public static ConfigurationController getInstance() {
        return INSTANCE;
    }

    public String getServerId() {
        return serverId;
    }

    public void saveProperty(String category, String name, String value) {
        properties.put(category + "." + name, value);
    }

    public String getProperty(String category, String name) {
        return properties.get(category + "." + name);
    }
}
