// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Channel {
    private final String id;
    private final String name;
    private final Map<String, ConnectorPluginProperties> connectorProperties = new LinkedHashMap<>();

    public Channel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Each connector's plug-in properties (such as its SSL settings), by connector name. */
    public Map<String, ConnectorPluginProperties> getConnectorProperties() {
        return connectorProperties;
    }
}
