/*
 * Exports one key store entry, identified by store uid and alias, to a file the user chooses. The
 * constructor only builds and packs the dialog, so the caller must show it. Export derives the
 * file extension, asks the FileChooser for a file, then fetches PEM text or store bytes from
 * SSLManagerServiceClient and writes them. On success the dialog is disposed and a confirmation is
 * shown; on failure an alert appears and the dialog stays open.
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
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;

/**
 * Exports a key store entry to a file: its certificate chain as PEM, or the chain with the private
 * key as a JKS, JCEKS or PKCS12 store, which the entry's key password protects. The key store
 * password is asked for the latter only.
 */
public class ExportCertificateDialog extends JDialog {

    private final String alias;
    private final String uid;

    private JRadioButton chainRadio;
    private JRadioButton privateKeyRadio;
    private JComboBox<String> formatComboBox;
    private JPasswordField keyStorePasswordField;
    private JButton exportBtn;
    private JButton cancelBtn;

    /**
     * Does not call setVisible; showing the dialog is left to the caller.
     */
    public ExportCertificateDialog(Frame parent, String alias, String uid) {
        super(parent, "Export Certificate - " + alias, true);
        this.alias = alias;
        this.uid = uid;
        initComponents();
        initLayout();
        pack();
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        getContentPane().setBackground(UIConstants.BACKGROUND_COLOR);
        chainRadio = new JRadioButton("Certificate chain (PEM)");
        chainRadio.setSelected(true);
        privateKeyRadio = new JRadioButton("Certificate chain with private key");
        ButtonGroup group = new ButtonGroup();
        group.add(chainRadio);
        group.add(privateKeyRadio);
        chainRadio.setOpaque(false);
        privateKeyRadio.setOpaque(false);
        formatComboBox = new JComboBox<String>();
        Arrays.asList("JKS", "JCEKS", "PKCS12").forEach(formatComboBox::addItem);
        keyStorePasswordField = new JPasswordField();
        chainRadio.addActionListener(evt -> updateFields());
        privateKeyRadio.addActionListener(evt -> updateFields());
        // Runs once at start so the format and password fields begin disabled, matching the
        // preselected chain option.
        updateFields();
        exportBtn = new JButton("Export");
        exportBtn.addActionListener(evt -> export());
        cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(evt -> dispose());
    }

    private void updateFields() {
        formatComboBox.setEnabled(privateKeyRadio.isSelected());
        keyStorePasswordField.setEnabled(privateKeyRadio.isSelected());
    }

    private void initLayout() {
        setLayout(new MigLayout("insets 12, wrap 2", "[right][200,grow,fill]"));
        add(chainRadio, "span, alignx left");
        add(privateKeyRadio, "span, alignx left");
        add(new JLabel("Format:"));
        add(formatComboBox);
        add(new JLabel("Key Store Password:"));
        add(keyStorePasswordField);
        add(exportBtn, "span, split 2, right, growx 0, sg btn");
        add(cancelBtn, "growx 0, sg btn");
    }

    private void export() {
        String format = (String) formatComboBox.getSelectedItem();
        // For example, chain gives "pem", PKCS12 gives "p12", and JCEKS gives "jceks"; the format
        // box is read even in chain mode, where it is ignored.
        String extension = chainRadio.isSelected() ? "pem" : "PKCS12".equals(format) ? "p12" : format.toLowerCase();
        // The default file name is the alias after cleanFileName plus that extension; a null
        // result means the user cancelled, and nothing is sent.
        File exportFile = new FileChooser().createFileForExport(this, FileNameUtil.cleanFileName(alias) + "." + extension, extension);
        if (exportFile == null) {
            return;
        }
        try {
            SSLManagerServiceClient client = SSLManagerServiceClient.getInstance();
            if (chainRadio.isSelected()) {
                // The chain comes back as text and is written as UTF-8.
                FileUtils.writeStringToFile(exportFile, client.exportCertificateChain(uid, alias), StandardCharsets.UTF_8);
            } else {
                // The store is built on the server from the key store password and chosen format,
                // and its bytes are written unchanged.
                FileUtils.writeByteArrayToFile(exportFile, client.exportCertificateWithPrivateKey(uid, alias, new String(keyStorePasswordField.getPassword()), format));
            }
            // Disposed first, so the confirmation appears over the parent instead of over this
            // dialog.
            dispose();
            JOptionPane.showMessageDialog(getOwner(), "Certificate exported successfully.", "Success", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            PlatformUI.SOLVELIX_FRAME.alertError(this, "Failed to export. Error: " + e.getMessage());
        }
    }
}
