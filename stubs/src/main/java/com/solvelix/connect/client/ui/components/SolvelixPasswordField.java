// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui.components;

import javax.swing.JPasswordField;

public class SolvelixPasswordField extends JPasswordField {
    public SolvelixPasswordField() {
        getDocument().addDocumentListener(new SaveEnabler());
    }
}
