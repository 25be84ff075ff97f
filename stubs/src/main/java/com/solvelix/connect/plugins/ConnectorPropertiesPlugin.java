// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.plugins;

import com.solvelix.connect.client.ui.AbstractConnectorPropertiesPanel;

/** A plug-in that adds a properties panel to the connectors it supports. */
public abstract class ConnectorPropertiesPlugin extends ClientPlugin {
    public ConnectorPropertiesPlugin(String name) {
        super(name);
    }

    public abstract String getSettingsTitle();

    public abstract AbstractConnectorPropertiesPanel getConnectorPropertiesPanel();

    public abstract boolean isSupported(String transportName);

    public abstract boolean isConnectorPropertiesPluginSupported(String pluginPointName);
}
