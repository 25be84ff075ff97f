// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui.components;

import javax.swing.JComboBox;

public class SolvelixComboBox<E> extends JComboBox<E> {
    public SolvelixComboBox() {
        addActionListener(new SaveEnabler());
    }
}
