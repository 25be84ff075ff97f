/*
 * Builds a modal dialog that collects the fields of a new certificate and asks the server to
 * create it in one key store. The constructor shows the dialog and blocks until it is disposed, so
 * the caller reads getCertificateAdded once construction returns. Create packs the fields into a
 * CertificateInfo and calls createCertificate with the store's uid. A true result records the
 * certificate and closes the dialog, a false one leaves it open with no message, and an exception
 * is shown as an alert.
 */
package com.dorreto.ssl.client.dialog;

import com.dorreto.ssl.client.service.SSLManagerServiceClient;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.model.KeyStoreInfo;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.UIConstants;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * Creates a self-signed certificate in a key store. The servlet checks the fields; its message is
 * shown as an error and the dialog stays open so the entry can be corrected.
 */
public class CertificateDialog extends JDialog {

    private final KeyStoreInfo keyStoreInfo;
    /**
     * Stays null unless the server reports success, which tells the caller whether to add a row.
     */
    private CertificateInfo certificateAdded;

    private JTextField aliasField;
    private JTextField subjectField;
    private JTextField issuerField;
    private JSpinner validDateSpinner;
    private JSpinner expiredDateSpinner;
    private JComboBox<String> keyAlgorithmComboBox;
    private JComboBox<String> keySizeComboBox;
    private JComboBox<String> signatureAlgorithmComboBox;
    private JPasswordField passwordField;
    private JTextField sansField;
    private JButton createBtn;
    private JButton cancelBtn;

    /**
     * setVisible must come last: the dialog is modal, so this call blocks until the user creates a
     * certificate or cancels.
     */
    public CertificateDialog(Frame parent, KeyStoreInfo keyStoreInfo) {
        super(parent, "New Certificate - " + keyStoreInfo.getUid(), true);
        this.keyStoreInfo = keyStoreInfo;
        initComponents();
        initLayout();
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /** The certificate created, or null when the dialog was closed without one. */
    public CertificateInfo getCertificateAdded() {
        return certificateAdded;
    }

    private void initComponents() {
        getContentPane().setBackground(UIConstants.BACKGROUND_COLOR);
        aliasField = new JTextField();
        subjectField = new JTextField();
        subjectField.setToolTipText("e.g. CN=example.com, OU=Dev, O=MyOrg, L=City, ST=State, C=US");
        issuerField = new JTextField();
        issuerField.setToolTipText("For a self-signed certificate, the same as the subject");
        // By default the certificate is valid from now until the same moment one year later.
        Calendar calendar = Calendar.getInstance();
        validDateSpinner = dateSpinner(calendar.getTime());
        calendar.add(Calendar.YEAR, 1);
        expiredDateSpinner = dateSpinner(calendar.getTime());
        // Only RSA is offered, so key sizes are RSA modulus lengths and each signature algorithm
        // pairs a digest with RSA.
        keyAlgorithmComboBox = comboBox(new String[] {"RSA"}, "RSA");
        keySizeComboBox = comboBox(new String[] {"1024", "2048", "3072", "4096"}, "2048");
        signatureAlgorithmComboBox = comboBox(new String[] {"SHA1withRSA", "SHA224withRSA", "SHA256withRSA", "SHA384withRSA", "SHA512withRSA"}, "SHA256withRSA");
        passwordField = new JPasswordField();
        sansField = new JTextField();
        sansField.setToolTipText("Subject alternative names, separated by commas");
        createBtn = new JButton("Create");
        createBtn.addActionListener(evt -> createCertificate());
        cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(evt -> dispose());
    }

    private JSpinner dateSpinner(Date date) {
        // No lower or upper bound; the spinner arrows step the date one day at a time.
        JSpinner spinner = new JSpinner(new SpinnerDateModel(date, null, null, Calendar.DAY_OF_MONTH));
        spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd HH:mm:ss"));
        return spinner;
    }

    /**
     * Adds the items in order, then preselects the default, which must be one of them.
     */
    private JComboBox<String> comboBox(String[] items, String selected) {
        JComboBox<String> comboBox = new JComboBox<String>();
        Arrays.stream(items).forEach(comboBox::addItem);
        comboBox.setSelectedItem(selected);
        return comboBox;
    }

    private void initLayout() {
        setLayout(new MigLayout("insets 12, wrap 2", "[right][300,grow,fill]"));
        add(new JLabel("Alias:"));
        add(aliasField);
        add(new JLabel("Subject:"));
        add(subjectField);
        add(new JLabel("Issuer:"));
        add(issuerField);
        add(new JLabel("Valid From:"));
        add(validDateSpinner);
        add(new JLabel("Valid Until:"));
        add(expiredDateSpinner);
        add(new JLabel("Key Algorithm:"));
        add(keyAlgorithmComboBox);
        add(new JLabel("Key Size:"));
        add(keySizeComboBox);
        add(new JLabel("Signature Algorithm:"));
        add(signatureAlgorithmComboBox);
        add(new JLabel("Key Password:"));
        add(passwordField);
        add(new JLabel("Alternative Names:"));
        add(sansField);
        // "sg btn" gives both buttons the same size, and "split 2, right" places them together at
        // the right of the last row.
        add(createBtn, "span, split 2, right, growx 0, sg btn");
        add(cancelBtn, "growx 0, sg btn");
    }

    private void createCertificate() {
        // For example, "a.example, ,b.example" gives ["a.example", "b.example"]; an empty field
        // gives an empty array.
        String[] sans = Arrays.stream(sansField.getText().split(",")).map(String::trim).filter(san -> !san.isEmpty()).toArray(String[]::new);
        // Alias, subject and issuer are trimmed, but the password is passed as typed.
        CertificateInfo certificateInfo = new CertificateInfo(aliasField.getText().trim(), subjectField.getText().trim(), issuerField.getText().trim(),
                (Date) validDateSpinner.getValue(), (Date) expiredDateSpinner.getValue(), (String) keyAlgorithmComboBox.getSelectedItem(),
                (String) keySizeComboBox.getSelectedItem(), (String) signatureAlgorithmComboBox.getSelectedItem(), new String(passwordField.getPassword()), sans);
        try {
            // On false the dialog stays open with no message and certificateAdded remains null.
            if (SSLManagerServiceClient.getInstance().createCertificate(keyStoreInfo.getUid(), certificateInfo)) {
                certificateAdded = certificateInfo;
                dispose();
            }
        } catch (Exception e) {
            // The dialog stays open, so the entry can be corrected and sent again.
            PlatformUI.SOLVELIX_FRAME.alertError(this, "Failed to create certificate. Error: " + e.getMessage());
        }
    }
}
