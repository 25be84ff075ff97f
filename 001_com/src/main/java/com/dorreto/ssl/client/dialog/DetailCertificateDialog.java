/*
 * Builds one modal dialog that is reused to show an X.509 chain one certificate at a time.
 * showDialog stores the chain, fills the chain combo box and shows the dialog. Each change in that
 * box calls showCertificate, which rebuilds the detail rows for the chosen certificate. When
 * importAction is 1 an alias field and an Import button are shown; importing hands the displayed
 * certificate and alias to the TrustedCertificatePanel, which must be set with
 * setTrustedCertificatePanel beforehand.
 */
package com.dorreto.ssl.client.dialog;

import com.dorreto.ssl.client.certificate.TrustedCertificatePanel;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.UIConstants;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Shows a certificate chain, one certificate at a time. Action 0 only views; action 1 also asks
 * for an alias and imports the certificate shown into the selected trusted store.
 */
public class DetailCertificateDialog extends JDialog {

    private TrustedCertificatePanel trustedCertificatePanel;
    /**
     * Set in showDialog before the chain items are added, since the combo listener reads it by
     * index.
     */
    private X509Certificate[] certs;
    private JComboBox<String> chainComboBox;
    private JPanel detailPanel;
    private JLabel aliasLabel;
    private JTextField aliasField;
    private JButton importBtn;
    private JButton closeBtn;

    public DetailCertificateDialog(Frame parent) {
        super(parent, "Certificate Details", true);
        initComponents();
        initLayout();
    }

    /** The panel that receives certificates imported in action 1. */
    public void setTrustedCertificatePanel(TrustedCertificatePanel trustedCertificatePanel) {
        this.trustedCertificatePanel = trustedCertificatePanel;
    }

    private void initComponents() {
        getContentPane().setBackground(UIConstants.BACKGROUND_COLOR);
        chainComboBox = new JComboBox<String>();
        // Also fires during removeAllItems (index -1, which clears the details) and when the first
        // item is added to an empty box, so the first certificate shows at once.
        chainComboBox.addActionListener(evt -> showCertificate(chainComboBox.getSelectedIndex()));
        detailPanel = new JPanel(new MigLayout("insets 0, wrap 2", "[right][grow,fill]"));
        detailPanel.setBackground(UIConstants.BACKGROUND_COLOR);
        aliasLabel = new JLabel("Alias:");
        aliasField = new JTextField();
        importBtn = new JButton("Import");
        importBtn.addActionListener(evt -> importCertificate());
        closeBtn = new JButton("Close");
        // Hides rather than disposes, so the same dialog can be shown again by showDialog.
        closeBtn.addActionListener(evt -> setVisible(false));
    }

    private void initLayout() {
        setLayout(new MigLayout("insets 12, hidemode 3, wrap 2", "[right][grow,fill]"));
        add(new JLabel("Chain:"));
        add(chainComboBox);
        add(detailPanel, "span, growx");
        add(aliasLabel);
        add(aliasField);
        add(importBtn, "span, split 2, right, sg btn");
        add(closeBtn, "sg btn");
    }

    public void showDialog(X509Certificate[] certs, int importAction) {
        // Must be assigned before the combo is filled, because adding the first item calls
        // showCertificate, which indexes this array.
        this.certs = certs;
        chainComboBox.removeAllItems();
        for (X509Certificate cert : certs) {
            chainComboBox.addItem(cert.getSubjectX500Principal().getName());
        }
        // Any value other than 1 gives view-only mode; the alias is cleared for each new showing.
        boolean importing = importAction == 1;
        aliasLabel.setVisible(importing);
        aliasField.setVisible(importing);
        aliasField.setText("");
        importBtn.setVisible(importing);
        setTitle(importing ? "Import Trusted Certificate" : "Certificate Details");
        // Packs after the first certificate's rows exist, so the dialog is sized to fit them.
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    private void showCertificate(int index) {
        detailPanel.removeAll();
        // An index of -1 (empty chain or cleared box) leaves the panel empty.
        if (index >= 0) {
            X509Certificate cert = certs[index];
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // For an RSA key, the modulus bit length gives the size, e.g. " 2048 bits"; other key
            // types show the algorithm only.
            String keySize = cert.getPublicKey() instanceof RSAKey ? " " + ((RSAKey) cert.getPublicKey()).getModulus().bitLength() + " bits" : "";
            addDetail("Subject:", cert.getSubjectX500Principal().getName());
            addDetail("Issuer:", cert.getIssuerX500Principal().getName());
            // The serial number is shown in hexadecimal.
            addDetail("Serial Number:", cert.getSerialNumber().toString(16));
            addDetail("Valid From:", dateFormat.format(cert.getNotBefore()));
            addDetail("Valid Until:", dateFormat.format(cert.getNotAfter()));
            addDetail("Signature Algorithm:", cert.getSigAlgName());
            addDetail("Public Key:", cert.getPublicKey().getAlgorithm() + keySize);
            try {
                // Returns null when the certificate has no such extension; each entry is a list
                // whose element 1 is the name, so only that is shown.
                Collection<List<?>> sans = cert.getSubjectAlternativeNames();
                addDetail("Alternative Names:", sans == null ? "" : sans.stream().map(san -> String.valueOf(san.get(1))).collect(Collectors.joining(", ")));
                // Fingerprints are digests of the DER encoding, shown as uppercase hex with no
                // separators.
                addDetail("SHA-1 Fingerprint:", HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())));
                addDetail("SHA-256 Fingerprint:", HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded())));
            } catch (Exception e) {
                // Rows added before the failure remain, so the error row follows them.
                addDetail("Error:", e.getMessage());
            }
        }
        // Needed after removeAll and add so the layout and display show the new rows.
        detailPanel.revalidate();
        detailPanel.repaint();
    }

    private void addDetail(String name, String value) {
        JTextField valueField = new JTextField(value, 40);
        valueField.setEditable(false);
        detailPanel.add(new JLabel(name));
        detailPanel.add(valueField);
    }

    /**
     * An empty alias keeps the dialog open with an alert; otherwise the dialog is hidden before
     * the chosen certificate is passed on.
     */
    private void importCertificate() {
        String alias = aliasField.getText().trim();
        if (alias.isEmpty()) {
            PlatformUI.SOLVELIX_FRAME.alertError(this, "Alias is required.");
            return;
        }
        setVisible(false);
        // Imports the certificate currently shown in the chain box, not necessarily the first of
        // the chain.
        trustedCertificatePanel.addCertificateToTrustedStore(certs[chainComboBox.getSelectedIndex()], alias);
    }
}
