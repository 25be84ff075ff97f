// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.model;

/** A permission a plug-in declares; the plug-ins here declare none. */
public class ExtensionPermission {
}
