// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui.components;

import org.jdesktop.swingx.JXTable;

public class SolvelixTable extends JXTable {
    /** The view index of the column with the given name, or -1. */
    public int getColumnViewIndex(String columnName) {
        for (int i = 0; i < getColumnCount(); i++) {
            if (columnName.equals(getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }
}
