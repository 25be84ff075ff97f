// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui.components;

import javax.swing.JTextField;

public class SolvelixTextField extends JTextField {
    public SolvelixTextField() {
        getDocument().addDocumentListener(new SaveEnabler());
    }
}
