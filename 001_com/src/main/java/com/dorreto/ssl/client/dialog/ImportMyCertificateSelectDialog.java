/*
 * Imports one ImportItem into the given key store. The combo box lists the items by their
 * toString, which is the subject of each key's certificate. Import sends the selected key and
 * chain, with the trimmed alias and the key password, to SSLManagerServiceClient. The constructor
 * shows the modal dialog and returns only after it closes.
 */
package com.dorreto.ssl.client.dialog;

import com.dorreto.ssl.client.importer.ImportItem;
import com.dorreto.ssl.client.service.SSLManagerServiceClient;
import com.dorreto.ssl.shared.model.KeyStoreInfo;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.UIConstants;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Imports one of the keys read from files into a key store under the alias and key password
 * entered; the callback runs after a successful import.
 */
public class ImportMyCertificateSelectDialog extends JDialog {

    private final KeyStoreInfo keyStoreInfo;
    /**
     * Invoked only after a successful import, inside the button handler, so it runs before the
     * constructor returns.
     */
    private final Runnable onImported;

    private JComboBox<ImportItem> itemComboBox;
    private JTextField aliasField;
    private JPasswordField passwordField;
    private JButton importBtn;
    private JButton cancelBtn;

    public ImportMyCertificateSelectDialog(Frame parent, List<ImportItem> items, KeyStoreInfo keyStoreInfo, Runnable onImported) {
        super(parent, "Import into " + keyStoreInfo.getUid(), true);
        this.keyStoreInfo = keyStoreInfo;
        this.onImported = onImported;
        initComponents(items);
        initLayout();
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    private void initComponents(List<ImportItem> items) {
        getContentPane().setBackground(UIConstants.BACKGROUND_COLOR);
        itemComboBox = new JComboBox<ImportItem>();
        items.forEach(itemComboBox::addItem);
        aliasField = new JTextField();
        passwordField = new JPasswordField();
        importBtn = new JButton("Import");
        importBtn.addActionListener(evt -> importCertificate());
        cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(evt -> dispose());
    }

    private void initLayout() {
        setLayout(new MigLayout("insets 12, wrap 2", "[right][300,grow,fill]"));
        add(new JLabel("Certificate:"));
        add(itemComboBox);
        add(new JLabel("Alias:"));
        add(aliasField);
        add(new JLabel("Key Password:"));
        add(passwordField);
        add(importBtn, "span, split 2, right, growx 0, sg btn");
        add(cancelBtn, "growx 0, sg btn");
    }

    private void importCertificate() {
        // The selection holds the ImportItem itself, so its key and chain are used directly.
        ImportItem item = (ImportItem) itemComboBox.getSelectedItem();
        try {
            // The store is addressed by its uid, and the password field is sent as the key
            // password of the new entry.
            SSLManagerServiceClient.getInstance().importCertificate(keyStoreInfo.getUid(), aliasField.getText().trim(), item.getPrivateKey(), item.getCertificates(), new String(passwordField.getPassword()));
            // Closing first means the callback runs with this dialog already disposed; on failure
            // neither step happens and the dialog stays open for correction.
            dispose();
            onImported.run();
        } catch (Exception e) {
            PlatformUI.SOLVELIX_FRAME.alertError(this, "Failed to import certificate. Error: " + e.getMessage());
        }
    }
}
