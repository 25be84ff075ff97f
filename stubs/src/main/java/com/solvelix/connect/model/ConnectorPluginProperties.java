// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.model;

import java.io.Serializable;

/** Settings a connector properties plug-in keeps with a connector. */
public abstract class ConnectorPluginProperties implements Serializable {
}
