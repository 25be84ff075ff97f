// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui.components;

import com.solvelix.connect.client.ui.PlatformUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Editing a host input component marks the open settings as unsaved. */
class SaveEnabler implements DocumentListener, ActionListener {
    private void changed() {
        if (PlatformUI.SOLVELIX_FRAME != null) {
            PlatformUI.SOLVELIX_FRAME.setSaveEnabled(true);
        }
    }

    public void insertUpdate(DocumentEvent e) {
        changed();
    }

    public void removeUpdate(DocumentEvent e) {
        changed();
    }

    public void changedUpdate(DocumentEvent e) {
        changed();
    }

    public void actionPerformed(ActionEvent e) {
        changed();
    }
}
