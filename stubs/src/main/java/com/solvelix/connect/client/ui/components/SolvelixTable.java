// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui.components;

import org.jdesktop.swingx.JXTable;

public class SolvelixTable extends JXTable {
}
