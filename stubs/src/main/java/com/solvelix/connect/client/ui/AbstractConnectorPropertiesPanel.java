// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui;

import com.solvelix.connect.model.ConnectorPluginProperties;

import javax.swing.JPanel;

/** Panel a connector properties plug-in adds to a connector's settings; the host saves what it edits with the connector. */
public abstract class AbstractConnectorPropertiesPanel extends JPanel {
    public abstract ConnectorPluginProperties getProperties();

    public abstract void setProperties(ConnectorPluginProperties properties);
}
