/*
 * Collects a name, type and password for a new store, validates them and asks
 * SSLManagerServiceClient to create either a trusted store or a key store. The modal dialog is
 * shown by the constructor. After it returns, the caller reads getKeyStoreSaved, which holds the
 * created store only when the service call succeeded.
 */
package com.dorreto.ssl.client.dialog;

import com.dorreto.ssl.client.service.SSLManagerServiceClient;
import com.dorreto.ssl.shared.model.KeyStoreInfo;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.UIConstants;

import java.util.Arrays;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Creates a key store, or a trusted store, on the server. The name becomes part of the store's uid
 * ("name.TYPE") and of the servlet paths, so it is kept to letters, digits, '.', '-' and '_'.
 */
public class KeyStoreDialog extends JDialog {

    /**
     * Existing stores keyed by uid, used only to refuse a name and type pair that already exists.
     */
    private final Map<String, Object> storeMap;
    private final boolean trustedStore;
    private KeyStoreInfo keyStoreSaved;

    private JTextField nameField;
    private JComboBox<String> typeComboBox;
    private JPasswordField passwordField;
    private JPasswordField confirmPasswordField;
    private JButton saveBtn;
    private JButton cancelBtn;

    public KeyStoreDialog(Frame parent, Map<String, Object> storeMap, boolean trustedStore) {
        super(parent, trustedStore ? "New Trusted Store" : "New Key Store", true);
        this.storeMap = storeMap;
        this.trustedStore = trustedStore;
        initComponents();
        initLayout();
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /** The store created, or null when the dialog was closed without one. */
    public KeyStoreInfo getKeyStoreSaved() {
        return keyStoreSaved;
    }

    private void initComponents() {
        getContentPane().setBackground(UIConstants.BACKGROUND_COLOR);
        nameField = new JTextField();
        typeComboBox = new JComboBox<String>();
        // The selected string is sent as the store type and is also the suffix of the uid checked
        // for duplicates.
        Arrays.asList("JKS", "JCEKS", "PKCS12").forEach(typeComboBox::addItem);
        passwordField = new JPasswordField();
        confirmPasswordField = new JPasswordField();
        saveBtn = new JButton("Save");
        saveBtn.addActionListener(evt -> save());
        cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(evt -> dispose());
    }

    private void initLayout() {
        setLayout(new MigLayout("insets 12, wrap 2", "[right][200,grow,fill]"));
        add(new JLabel("Name:"));
        add(nameField);
        add(new JLabel("Type:"));
        add(typeComboBox);
        add(new JLabel("Password:"));
        add(passwordField);
        add(new JLabel("Confirm Password:"));
        add(confirmPasswordField);
        add(saveBtn, "span, split 2, right, growx 0, sg btn");
        add(cancelBtn, "growx 0, sg btn");
    }

    private void save() {
        String name = nameField.getText().trim();
        String type = (String) typeComboBox.getSelectedItem();
        String password = new String(passwordField.getPassword());
        String error = null;
        // Checks run in order and only the first failure is reported. The name is trimmed first,
        // so surrounding spaces are dropped rather than rejected.
        if (name.isEmpty()) {
            error = "Name is required.";
        } else if (!name.matches("[A-Za-z0-9._-]+")) {
            error = "Name may contain only letters, digits, '.', '-' and '_'.";
        } else if (storeMap.containsKey(name + "." + type)) {
            error = name + "." + type + " already exists.";
        } else if (password.isBlank()) {
            error = "Password is required.";
        } else if (!password.equals(new String(confirmPasswordField.getPassword()))) {
            error = "Passwords do not match.";
        }
        // Validation errors are shown without closing the dialog, so the fields keep their values.
        if (error != null) {
            PlatformUI.SOLVELIX_FRAME.alertError(this, error);
            return;
        }
        try {
            // trustedStore picks which creation call runs; a thrown exception leaves keyStoreSaved
            // null and the dialog open.
            keyStoreSaved = trustedStore ? SSLManagerServiceClient.getInstance().createTruststore(name, type, password)
                    : SSLManagerServiceClient.getInstance().createKeystore(name, type, password);
            dispose();
        } catch (Exception e) {
            PlatformUI.SOLVELIX_FRAME.alertError(this, "Failed to save. Error: " + e.getMessage());
        }
    }
}
