/*
 * Exports one private key entry from a key store. The user picks a format and enters the key store
 * password; export() then asks for a target file, fetches the PEM text through
 * SSLManagerServiceClient and writes it as UTF-8. The constructor builds and packs the dialog but
 * does not show it, so the caller must call setVisible. A failed call or write keeps the dialog
 * open for another try; success closes it before the confirmation message appears.
 */
package com.dorreto.ssl.client.dialog;

import com.dorreto.ssl.client.service.SSLManagerServiceClient;
import com.dorreto.ssl.client.util.FileChooser;
import com.dorreto.ssl.client.util.FileNameUtil;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.UIConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;

/**
 * Exports a key store entry's private key to a PEM file as PKCS#1, PKCS#8 or PKCS#8 encrypted
 * with the entry's key password. The key store password is asked to allow the export.
 */
public class ExportPrivateKeyDialog extends JDialog {

    /** Format labels shown and the servlet's format names, by index. */
    private static final String[] FORMAT_LABELS = {"PEM PKCS#1", "PEM PKCS#8", "PEM PKCS#8 (encrypted with the key password)"};
    /**
     * Parallel to FORMAT_LABELS: the combo box's selected index picks the name sent, so both
     * arrays must keep the same length and order. Choosing "PEM PKCS#8" (index 1) sends
     * "PEM_PKCS8".
     */
    private static final String[] FORMATS = {"PEM_PKCS1", "PEM_PKCS8", "PEM_PKCS8_ENCRYPTED"};

    private final String alias;
    /**
     * Uid of the key store holding the entry; alias names the entry and also gives the proposed
     * file name.
     */
    private final String uid;

    private JComboBox<String> formatComboBox;
    private JPasswordField keyStorePasswordField;
    private JButton exportBtn;
    private JButton cancelBtn;

    public ExportPrivateKeyDialog(Frame parent, String alias, String uid) {
        super(parent, "Export Private Key - " + alias, true);
        this.alias = alias;
        this.uid = uid;
        initComponents();
        initLayout();
        pack();
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        getContentPane().setBackground(UIConstants.BACKGROUND_COLOR);
        formatComboBox = new JComboBox<String>();
        for (String label : FORMAT_LABELS) {
            formatComboBox.addItem(label);
        }
        keyStorePasswordField = new JPasswordField();
        exportBtn = new JButton("Export");
        exportBtn.addActionListener(evt -> export());
        cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(evt -> dispose());
    }

    private void initLayout() {
        setLayout(new MigLayout("insets 12, wrap 2", "[right][200,grow,fill]"));
        add(new JLabel("Format:"));
        add(formatComboBox);
        add(new JLabel("Key Store Password:"));
        add(keyStorePasswordField);
        add(exportBtn, "span, split 2, right, growx 0, sg btn");
        add(cancelBtn, "growx 0, sg btn");
    }

    private void export() {
        // The proposed name comes from the cleaned alias, so an alias "web/server" gives
        // "web_server.key.pem". Null means the chooser was cancelled or replacing was declined,
        // and then nothing is fetched.
        File exportFile = new FileChooser().createFileForExport(this, FileNameUtil.cleanFileName(alias) + ".key.pem", "pem");
        if (exportFile == null) {
            return;
        }
        try {
            String pem = SSLManagerServiceClient.getInstance().exportPrivateKey(uid, alias, new String(keyStorePasswordField.getPassword()), FORMATS[formatComboBox.getSelectedIndex()]);
            FileUtils.writeStringToFile(exportFile, pem, StandardCharsets.UTF_8);
            // Disposing first lets the success message attach to the owner frame rather than to
            // the closing dialog.
            dispose();
            JOptionPane.showMessageDialog(getOwner(), "Private Key exported successfully.", "Success", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            PlatformUI.SOLVELIX_FRAME.alertError(this, "Failed to export. Error: " + e.getMessage());
        }
    }
}
