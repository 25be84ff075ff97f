// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui;

public class PlatformUI {
    /** The administrator window; a new Frame sets itself here. */
    public static Frame SOLVELIX_FRAME;
}
