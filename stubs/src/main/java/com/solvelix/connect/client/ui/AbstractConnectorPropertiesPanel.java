// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui;

import javax.swing.JPanel;

/** Panel a connector properties plug-in adds to a connector's settings. */
public abstract class AbstractConnectorPropertiesPanel extends JPanel {
}
