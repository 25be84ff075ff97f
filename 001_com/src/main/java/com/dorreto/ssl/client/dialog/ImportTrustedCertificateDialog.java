/*
 * Lets the user pick a certificate file and parses it with X509CertUtil when Import is pressed.
 * The modal dialog is shown by the constructor, so the caller reads getCertificates once the
 * constructor returns.
 */
package com.dorreto.ssl.client.dialog;

import com.dorreto.ssl.client.util.FileChooser;
import com.dorreto.ssl.shared.crypto.x509.X509CertUtil;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.UIConstants;

import java.io.File;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;

/** Reads the certificates of a PEM or DER file, to be shown and imported into a trusted store. */
public class ImportTrustedCertificateDialog extends JDialog {

    /**
     * Set only after a file yields at least one certificate, so it stays null on cancel, on errors
     * and for a file with no certificates.
     */
    private X509Certificate[] certificates;

    private JTextField fileField;
    private JButton browseBtn;
    private JButton importBtn;
    private JButton cancelBtn;

    public ImportTrustedCertificateDialog(Frame parent) {
        super(parent, "Import Trusted Certificate", true);
        initComponents();
        initLayout();
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /** The certificates read from the file in their order, or null when cancelled. */
    public X509Certificate[] getCertificates() {
        return certificates;
    }

    private void initComponents() {
        getContentPane().setBackground(UIConstants.BACKGROUND_COLOR);
        fileField = new JTextField();
        browseBtn = new JButton("Browse...");
        // Browsing only fills the text field; whatever path was typed or chosen is read when
        // Import is pressed.
        browseBtn.addActionListener(evt -> {
            File file = new FileChooser().chooseFileForImport(this, "Certificate File");
            if (file != null) {
                fileField.setText(file.getPath());
            }
        });
        importBtn = new JButton("Import");
        importBtn.addActionListener(evt -> readCertificates());
        cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(evt -> dispose());
    }

    private void initLayout() {
        setLayout(new MigLayout("insets 12, wrap 3", "[right][300,grow,fill][]"));
        add(new JLabel("Certificate File:"));
        add(fileField);
        add(browseBtn);
        add(importBtn, "span, split 2, right, sg btn");
        add(cancelBtn, "sg btn");
    }

    private void readCertificates() {
        try {
            // The path is trimmed so that spaces typed around it do not break the lookup.
            X509Certificate[] certs = X509CertUtil.loadCertificates(FileUtils.readFileToByteArray(new File(fileField.getText().trim())));
            // An empty result is refused here, so the caller never receives a zero-length array.
            if (certs.length == 0) {
                PlatformUI.SOLVELIX_FRAME.alertError(this, "No certificate found in the file.");
                return;
            }
            certificates = certs;
            dispose();
        } catch (Exception e) {
            // Read or parse errors keep the dialog open and leave certificates as it was, so the
            // user can choose another file.
            PlatformUI.SOLVELIX_FRAME.alertError(this, "Failed to read certificates. Error: " + e.getMessage());
        }
    }
}
