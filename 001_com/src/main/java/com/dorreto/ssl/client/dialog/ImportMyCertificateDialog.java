/*
 * Reads a private key file and a certificate chain file chosen by the user, and pairs each key
 * with its certificate and issuers. The modal dialog is shown from the constructor, which blocks
 * until it is disposed, so callers read getItems and getFailures after construction. Each Import
 * click clears both lists, loads the certificates, decrypts and converts the keys, matches each
 * key by a test signature and builds its chain. The dialog closes once at least one item is found;
 * otherwise it stays open and shows every failure.
 */
package com.dorreto.ssl.client.dialog;

import com.dorreto.ssl.client.importer.ImportItem;
import com.dorreto.ssl.client.util.FileChooser;
import com.dorreto.ssl.shared.crypto.x509.X509CertUtil;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.UIConstants;

import java.io.File;
import java.io.FileReader;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Reads the private keys of a PEM file (PKCS#1, PKCS#8, encrypted PKCS#8 or encrypted OpenSSL, the
 * password opening the encrypted ones) and a certificate chain file (PEM or DER). Each key with a
 * certificate of its own in the chain becomes an ImportItem; the others are listed as failures.
 */
public class ImportMyCertificateDialog extends JDialog {

    /**
     * One provider instance is passed explicitly to every parser, converter and Signature lookup,
     * so it works without being registered with the JCA.
     */
    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();
    /**
     * Fixed data that is signed with a key and verified with a certificate; only whether the
     * signature verifies matters, not the content.
     */
    private static final byte[] PROBE = "key and certificate match".getBytes();

    /**
     * Both lists are refilled on each Import click, so they only hold the outcome of the last
     * attempt.
     */
    private final List<ImportItem> items = new ArrayList<ImportItem>();
    private final List<String> failures = new ArrayList<String>();

    private JTextField privateKeyFileField;
    private JPasswordField privateKeyPasswordField;
    private JTextField certificateFileField;
    private JButton importBtn;
    private JButton cancelBtn;

    public ImportMyCertificateDialog(Frame parent) {
        super(parent, "Import Private Key and Certificate Chain", true);
        initComponents();
        initLayout();
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /** The keys read with their chains; empty when cancelled. */
    public List<ImportItem> getItems() {
        return items;
    }

    /** Why keys of the file could not be imported. */
    public List<String> getFailures() {
        return failures;
    }

    private void initComponents() {
        getContentPane().setBackground(UIConstants.BACKGROUND_COLOR);
        privateKeyFileField = new JTextField();
        privateKeyPasswordField = new JPasswordField();
        certificateFileField = new JTextField();
        importBtn = new JButton("Import");
        importBtn.addActionListener(evt -> readFiles());
        cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(evt -> dispose());
    }

    private void initLayout() {
        setLayout(new MigLayout("insets 12, wrap 3", "[right][300,grow,fill][]"));
        add(new JLabel("Private Key File:"));
        add(privateKeyFileField);
        add(browseButton(privateKeyFileField, "Private Key File"));
        add(new JLabel("Private Key Password:"));
        add(privateKeyPasswordField, "wrap");
        add(new JLabel("Certificate Chain File:"));
        add(certificateFileField);
        add(browseButton(certificateFileField, "Certificate Chain File"));
        add(importBtn, "span, split 2, right, sg btn");
        add(cancelBtn, "sg btn");
    }

    private JButton browseButton(JTextField field, String title) {
        JButton browseBtn = new JButton("Browse...");
        browseBtn.addActionListener(evt -> {
            File file = new FileChooser().chooseFileForImport(this, title);
            if (file != null) {
                field.setText(file.getPath());
            }
        });
        return browseBtn;
    }

    private void readFiles() {
        items.clear();
        failures.clear();
        try {
            // The certificate file is read before the keys, so an unreadable chain file ends the
            // attempt with a single failure and no key is read.
            List<X509Certificate> certs = Arrays.asList(X509CertUtil.loadCertificates(FileUtils.readFileToByteArray(new File(certificateFileField.getText().trim()))));
            List<PrivateKey> keys = readPrivateKeys(new File(privateKeyFileField.getText().trim()), privateKeyPasswordField.getPassword());
            if (keys.isEmpty()) {
                failures.add("No private key found in the private key file.");
            }
            for (PrivateKey key : keys) {
                // The first certificate in file order whose public key verifies the key's test
                // signature is taken as the key's own.
                X509Certificate cert = certs.stream().filter(c -> matches(key, c)).findFirst().orElse(null);
                if (cert == null) {
                    failures.add("No certificate of the chain file belongs to the " + key.getAlgorithm() + " private key.");
                } else {
                    items.add(new ImportItem(key, chain(cert, certs)));
                }
            }
        } catch (Exception e) {
            failures.add("Failed to read the files. Error: " + e.getMessage());
        }
        // If some items are found while other keys stay unmatched, the dialog still closes; the
        // failures remain in the list for the caller.
        if (items.isEmpty()) {
            PlatformUI.SOLVELIX_FRAME.alertError(this, String.join("\n", failures));
        } else {
            dispose();
        }
    }

    private static List<PrivateKey> readPrivateKeys(File file, char[] password) throws Exception {
        List<PrivateKey> keys = new ArrayList<PrivateKey>();
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider(PROVIDER);
        try (PEMParser parser = new PEMParser(new FileReader(file))) {
            // Encrypted objects are replaced by their decrypted form, so the checks below convert
            // them like plain ones; a wrong password throws out to readFiles. PEM objects of other
            // kinds, such as certificates or public keys, match neither check and are skipped.
            for (Object object = parser.readObject(); object != null; object = parser.readObject()) {
                if (object instanceof PEMEncryptedKeyPair) {
                    object = ((PEMEncryptedKeyPair) object).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(PROVIDER).build(password));
                } else if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
                    object = ((PKCS8EncryptedPrivateKeyInfo) object).decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(PROVIDER).build(password));
                }
                if (object instanceof PEMKeyPair) {
                    keys.add(converter.getPrivateKey(((PEMKeyPair) object).getPrivateKeyInfo()));
                } else if (object instanceof PrivateKeyInfo) {
                    keys.add(converter.getPrivateKey((PrivateKeyInfo) object));
                }
            }
        }
        return keys;
    }

    /** True when a signature made with the key verifies with the certificate's public key. */
    private static boolean matches(PrivateKey key, X509Certificate cert) {
        try {
            // RSA keys give "SHA256withRSA" and keys whose algorithm starts with "EC" give
            // "SHA256withECDSA"; other algorithm names are appended as they are.
            Signature signature = Signature.getInstance("SHA256with" + (key.getAlgorithm().startsWith("EC") ? "ECDSA" : key.getAlgorithm()), PROVIDER);
            signature.initSign(key);
            signature.update(PROBE);
            byte[] signed = signature.sign();
            signature.initVerify(cert.getPublicKey());
            signature.update(PROBE);
            return signature.verify(signed);
        } catch (Exception e) {
            return false;
        }
    }

    /** The key's certificate followed by its issuers found among the certificates. */
    private static X509Certificate[] chain(X509Certificate cert, List<X509Certificate> certs) {
        List<X509Certificate> chain = new ArrayList<X509Certificate>();
        // Follows issuer names from the key's certificate. With a leaf, an intermediate and a
        // self-signed root in the list, it yields leaf, intermediate, root and then stops, because
        // the root's only candidate issuer is itself, which is excluded. The contains check ends
        // loops where two certificates name each other as issuer, and only the first matching
        // issuer is followed.
        for (X509Certificate next = cert; next != null && !chain.contains(next); ) {
            chain.add(next);
            X509Certificate current = next;
            next = certs.stream().filter(c -> !c.equals(current) && c.getSubjectX500Principal().equals(current.getIssuerX500Principal())).findFirst().orElse(null);
        }
        return chain.toArray(new X509Certificate[0]);
    }
}
