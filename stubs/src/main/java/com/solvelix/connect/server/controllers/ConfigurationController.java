// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.controllers;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The server's id, its saved properties by category and name, its SMTP settings and folder, in memory. */
public class ConfigurationController {
    private static final ConfigurationController INSTANCE = new ConfigurationController();
    private final String serverId = UUID.randomUUID().toString();
    private final Map<String, String> properties = new ConcurrentHashMap<>();
    private final Properties smtpSettings = new Properties();
    private final String baseDir = new File(System.getProperty("java.io.tmpdir"), "host-" + serverId).getPath();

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

    /** The mail server the host sends with: smtpHost, smtpPort, smtpFrom, and smtpUsername/smtpPassword when it logs in. */
    public Properties getSmtpSettings() {
        return smtpSettings;
    }

    /** The folder the server keeps its files in; web apps go under its webapps folder. */
    public String getBaseDir() {
        return baseDir;
    }

    /** The address the server's web apps and API are reached at. */
    public String getServerUrl() {
        return "https://localhost:8443";
    }
}
