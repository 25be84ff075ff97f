// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui;

import java.awt.Color;

public class UIConstants {
    public static final Color BACKGROUND_COLOR = Color.WHITE;
    public static final Color INVALID_COLOR = new Color(255, 204, 204);
}
