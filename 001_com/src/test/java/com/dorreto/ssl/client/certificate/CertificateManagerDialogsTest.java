/*
 * Drives the Certificate Manager tab and its dialogs against the SSL settings servlet through
 * SSLManagerServiceClient. One panel is built in BeforeAll, and its key store and trusted
 * sub-panels are read from private fields. Stores are made directly on the server; keyStore and
 * trustedStore then call shown, which refreshes the tab, waits for the new uid in the combo box,
 * selects it and waits for its rows. The panel and server persist across tests, so each test uses
 * store names of its own, and uids are the name followed by ".JKS". Files go under a shared temp
 * directory and are checked by reading them back with Bouncy Castle and KeyStore.
 */
package com.dorreto.ssl.client.certificate;

import com.dorreto.ssl.client.dialog.CertificateDialog;
import com.dorreto.ssl.client.dialog.DetailCertificateDialog;
import com.dorreto.ssl.client.dialog.ExportCertificateDialog;
import com.dorreto.ssl.client.dialog.ExportPrivateKeyDialog;
import com.dorreto.ssl.client.dialog.ImportMyCertificateDialog;
import com.dorreto.ssl.client.dialog.ImportMyCertificateSelectDialog;
import com.dorreto.ssl.client.dialog.ImportTrustedCertificateDialog;
import com.dorreto.ssl.client.dialog.KeyStoreDialog;
import com.dorreto.ssl.client.exception.SSLManagerApiClientException;
import com.dorreto.ssl.client.service.SSLManagerServiceClient;
import com.dorreto.ssl.shared.crypto.privatekey.OpenSslPvkUtil;
import com.dorreto.ssl.shared.crypto.x509.X509CertUtil;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.model.KeyStoreInfo;
import com.dorreto.ssl.shared.utilities.pem.PemInfo;
import com.dorreto.ssl.shared.utilities.pem.PemUtil;
import com.dorreto.test.Ssl;
import com.solvelix.connect.client.ui.UIConstants;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.client.ui.components.SolvelixTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.SortOrder;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static com.dorreto.test.Swing.allowing;
import static com.dorreto.test.Swing.answer;
import static com.dorreto.test.Swing.chooseFile;
import static com.dorreto.test.Swing.click;
import static com.dorreto.test.Swing.edt;
import static com.dorreto.test.Swing.field;
import static com.dorreto.test.Swing.later;
import static com.dorreto.test.Swing.set;
import static com.dorreto.test.Swing.waitFor;
import static com.dorreto.test.Swing.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Certificate Manager tab and its dialogs, driven from the test, with the client proxy reaching
 * the real SSL settings servlet.
 */
class CertificateManagerDialogsTest {

    /**
     * Static, so one directory is shared by the whole class, and tests keep their file names
     * distinct.
     */
    @TempDir
    static Path dir;
    private static CertificateManagerPanel panel;
    private static MyCertificatePanel my;
    private static TrustedCertificatePanel trusted;
    private static final SSLManagerServiceClient service = SSLManagerServiceClient.getInstance();
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86_400_000L;

    @BeforeAll
    static void connect() throws Exception {
        Ssl.frame();
        panel = edt(() -> new CertificateManagerPanel("Certificate Manager", null));
        // Private fields are read by name, so renaming them in the panel breaks these tests.
        my = field(panel, "myCertificatePanel");
        trusted = field(panel, "trustedCertificatePanel");
    }

    /** A key store made on the server with these certificates, refreshed into the tab and selected, its first row too. */
    private static SolvelixTable keyStore(String name, CertificateInfo... certificates) throws Exception {
        // Each store is JKS with password storepass, and shown then waits for exactly as many rows
        // as certificates were created.
        String uid = service.createKeystore(name, "JKS", "storepass").getUid();
        for (CertificateInfo certificate : certificates) {
            service.createCertificate(uid, certificate);
        }
        return shown(my, "keyStoreComboBox", "myCertificateTable", uid, certificates.length);
    }

    /** As keyStore, a trusted store with a certificate CN=alias for each alias. */
    private static SolvelixTable trustedStore(String name, String... aliases) throws Exception {
        // Every certificate in the store is self-signed with one shared key pair, and its alias
        // doubles as its CN.
        String uid = service.createTruststore(name, "JKS", "storepass").getUid();
        KeyPair keys = keyPair();
        for (String alias : aliases) {
            service.importCertificateToTruststore(uid, alias, x509("CN=" + alias, "CN=" + alias, keys.getPublic(), keys.getPrivate()));
        }
        return shown(trusted, "trustedStoreComboBox", "trustedCertificateTable", uid, aliases.length);
    }

    private static SolvelixTable shown(Object tab, String comboName, String tableName, String uid, int rows) throws Exception {
        JComboBox<?> combo = field(tab, comboName);
        // From the placeholder, so that the refresh starts no load of another store's certificates.
        edt(() -> {
            combo.setSelectedIndex(0);
            panel.doRefresh();
        });
        // The refresh is asynchronous, so the test waits until the combo box lists the new uid
        // before selecting it.
        waitFor(() -> has(combo, uid));
        edt(() -> combo.setSelectedItem(uid));
        SolvelixTable table = field(tab, tableName);
        // Selecting the uid starts loading its certificates, and waiting for the exact count
        // leaves no load pending.
        waitFor(() -> table.getRowCount() == rows);
        edt(() -> {
            // The selection is cleared first so the row chosen here is the only one. With zero
            // rows nothing is selected, since selecting row 0 of an empty table throws.
            table.clearSelection();
            if (rows > 0) {
                table.setRowSelectionInterval(0, 0);
            }
        });
        return table;
    }

    private static CertificateInfo certificate(String alias) {
        // Valid from now until one day later.
        return Ssl.certificate(alias, System.currentTimeMillis(), System.currentTimeMillis() + DAY);
    }

    private static boolean has(JComboBox<?> combo, String item) {
        // Expects a DefaultComboBoxModel; getIndexOf returns -1 when the item is missing.
        return ((DefaultComboBoxModel<?>) combo.getModel()).getIndexOf(item) >= 0;
    }

    private static X509Certificate x509(String subject, String issuer, PublicKey publicKey, PrivateKey signingKey) throws Exception {
        Date now = new Date();
        // A serial from nanoTime keeps serials apart between certificates. The validity runs for
        // one day from now, and the certificate is signed with signingKey, so a subject equal to
        // the issuer with a matching key pair gives a self-signed certificate.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(System.nanoTime()),
                now, new Date(now.getTime() + DAY), new X500Name(subject), publicKey).build(new JcaContentSignerBuilder("SHA256withRSA").build(signingKey)));
    }

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048-bit RSA is generated afresh on each call, which makes each call slow.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static File write(String name, String text) throws Exception {
        File file = dir.resolve(name).toFile();
        // Written as UTF-8, replacing any earlier file of the same name.
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
        return file;
    }

    private static boolean serverHasKeystore(String uid) throws Exception {
        // Asks the server for every store each time, so the answer does not depend on what the tab
        // shows.
        return service.getAllKeystores().stream().anyMatch(k -> uid.equals(k.getUid()));
    }

    @Test
    void refreshHandsTheStoresToBothTabsAndMarksExpiredCertificates() throws Exception {
        // A PKCS12 trust store made directly on the server; the check that it reaches the trusted
        // combo box shows one refresh feeds both tabs.
        String trustedStore = service.createTruststore("refreshedTrust", "PKCS12", "storepass").getUid();
        long now = System.currentTimeMillis();
        // current runs from a day ago to a day ahead; expired ended a day ago.
        SolvelixTable table = keyStore("refreshed", Ssl.certificate("current", now - DAY, now + DAY), Ssl.certificate("expired", now - 2 * DAY, now - DAY));
        JComboBox<?> trustedStores = field(trusted, "trustedStoreComboBox");
        waitFor(() -> has(trustedStores, trustedStore));
        Map<Object, Boolean> highlighted = edt(() -> {
            // The selection is cleared so a selected row's background cannot hide the highlight;
            // the background of each row's column 3 cell is compared with INVALID_COLOR.
            table.clearSelection();
            Map<Object, Boolean> rows = new HashMap<>();
            for (int row = 0; row < 2; row++) {
                // Results are keyed by the alias in column 0, so the check does not depend on the
                // row order.
                rows.put(table.getValueAt(row, 0), UIConstants.INVALID_COLOR.equals(table.prepareRenderer(table.getCellRenderer(row, 3), row, 3).getBackground()));
            }
            return rows;
        });
        assertEquals(Map.of("current", false, "expired", true), highlighted);
    }

    @Test
    void sortedRowsAreShownAndDeletedByTheirOwnAlias() throws Exception {
        // The same check runs on both tabs, each with its own popup menu.
        viewAndDeleteTheFirstSortedRow(keyStore("sorted", certificate("a"), certificate("b")), field(my, "myCertificatePopupMenu"));
        viewAndDeleteTheFirstSortedRow(trustedStore("sorted", "a", "b"), field(trusted, "trustedCertificatePopupMenu"));
    }

    /** Sorted by alias from b to a, the first row is b. */
    private static void viewAndDeleteTheFirstSortedRow(SolvelixTable table, JPopupMenu menu) throws Exception {
        edt(() -> {
            // Descending by alias puts b in view row 0 while model row 0 is a. View Details and
            // Delete must therefore convert the view row, or they would act on a.
            table.setSortOrder(0, SortOrder.DESCENDING);
            table.setRowSelectionInterval(0, 0);
        });
        click(menu, "View Details");
        DetailCertificateDialog details = window(DetailCertificateDialog.class);
        // The first chain entry is the selected certificate's subject, CN=b.
        assertEquals("CN=b", edt(() -> ((JComboBox<?>) field(details, "chainComboBox")).getItemAt(0)));
        click(details, "Close");
        // The dialog must be closed before the next popup action.
        waitFor(() -> !details.isShowing());
        click(menu, "Delete");
        answer("Yes");
        waitFor(() -> table.getRowCount() == 1);
        // Only a is left, so the delete removed b, the row that was shown first.
        assertEquals("a", edt(() -> table.getValueAt(0, 0)));
    }

    @Test
    void aLoadThatEndsAfterAnotherStoreIsChosenAddsNoRows() throws Exception {
        // keyStore leaves fast selected; the slow store exists only so that it can be chosen and
        // held back.
        keyStore("slow", certificate("slow"));
        SolvelixTable mine = keyStore("fast", certificate("fast"));
        assertEquals(List.of("fast"), rowsAfterASlowLoad(field(my, "keyStoreComboBox"), mine, "slow.JKS", "fast.JKS"));
        trustedStore("slowTrust", "slow");
        SolvelixTable trust = trustedStore("fastTrust", "fast");
        assertEquals(List.of("fast"), rowsAfterASlowLoad(field(trusted, "trustedStoreComboBox"), trust, "slowTrust.JKS", "fastTrust.JKS"));
    }

    /** The rows, once both loads have ended, after the slow store is chosen and then, while its load waits, the fast one. */
    private static List<Object> rowsAfterASlowLoad(JComboBox<?> combo, SolvelixTable table, String slow, String fast) throws Exception {
        // The predicate runs on the thread making the server call. For the slow uid it records
        // that thread and then blocks on gate while the test holds it, so that load cannot finish
        // until the fast store has been chosen and shown.
        AtomicReference<Thread> loading = new AtomicReference<>();
        Object gate = new Object();
        try (AutoCloseable server = allowing(call -> {
            if (slow.equals(call.get("uid"))) {
                loading.set(Thread.currentThread());
                synchronized (gate) { // waits while the test holds the gate
                }
            }
            return true;
        })) {
            // The gate is held while slow is chosen, its call is seen to start, fast is chosen and
            // fast's one row appears. Leaving the block lets the slow call finish.
            synchronized (gate) {
                edt(() -> combo.setSelectedItem(slow));
                waitFor(() -> loading.get() != null);
                edt(() -> combo.setSelectedItem(fast));
                waitFor(() -> table.getRowCount() == 1);
            }
            // Once no FutureTask frame is left on the recorded thread, the slow worker's
            // background work has returned.
            waitFor(() -> Stream.of(loading.get().getStackTrace()).noneMatch(f -> f.getClassName().equals(FutureTask.class.getName())));
        }
        // Workers' done() runs in the order their work ended, so once this one's has run the slow load's has too.
        AtomicBoolean after = new AtomicBoolean();
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                return null;
            }

            @Override
            protected void done() {
                after.set(true);
            }
        }.execute();
        // Waiting for this empty worker's done, which runs after the slow load's done, means the
        // rows read next are final.
        waitFor(after::get);
        // The aliases in column 0, in view order.
        return edt(() -> IntStream.range(0, table.getRowCount()).mapToObj(row -> table.getValueAt(row, 0)).toList());
    }

    @Test
    void serverErrorArrivesWithItsMessage() {
        // Deleting an unknown uid fails on the server, and its message arrives unchanged in the
        // client exception.
        SSLManagerApiClientException e = assertThrows(SSLManagerApiClientException.class, () -> service.deleteKeystore("missing.JKS"));
        assertEquals("KEYSTORE not found with UID: missing.JKS", e.getMessage());
    }

    @Test
    void keyStoreIsAddedAndRemoved() throws Exception {
        JComboBox<?> combo = field(my, "keyStoreComboBox");
        // Clicked via later so the test thread stays free to fill the modal dialog it opens.
        later(((JButton) field(my, "addKeyStoreBtn"))::doClick);
        KeyStoreDialog dialog = window(KeyStoreDialog.class);
        set(dialog, "Name:", "added");
        set(dialog, "Password:", "secret");
        set(dialog, "Confirm Password:", "secret");
        click(dialog, "Save");
        // On Save the name gets ".JKS" added, and the new store becomes selected.
        waitFor(() -> "added.JKS".equals(combo.getSelectedItem()));
        assertTrue(serverHasKeystore("added.JKS"));

        later(((JButton) field(my, "removeKeyStoreBtn"))::doClick);
        // Removing asks for confirmation first.
        answer("Yes");
        waitFor(() -> !has(combo, "added.JKS"));
        assertFalse(serverHasKeystore("added.JKS"));
    }

    /**
     * Fields are split on '|'. A quoted "" gives an empty string, whereas an empty unquoted field
     * would give null in JUnit.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
        "\"\"|secret|secret|Name is required.",
        "a/b|secret|secret|Name may contain only letters, digits, '.', '-' and '_'.",
        "taken|secret|secret|taken.JKS already exists.",
        "fresh|\"\"|\"\"|Password is required.",
        "fresh|secret|other|Passwords do not match."})
    void keyStoreDialogRefusesBadEntries(String name, String password, String confirm, String error) throws Exception {
        // A mutable map that already holds taken.JKS, so the name check finds a duplicate; the
        // dialog is opened via later because it is modal.
        later(() -> new KeyStoreDialog(PlatformUI.SOLVELIX_FRAME, new HashMap<>(Map.of("taken.JKS", new KeyStoreInfo())), false));
        KeyStoreDialog dialog = window(KeyStoreDialog.class);
        set(dialog, "Name:", name);
        set(dialog, "Password:", password);
        set(dialog, "Confirm Password:", confirm);
        click(dialog, "Save");
        // Each bad entry shows its own message, and the dialog stays open until Cancel.
        assertEquals(error, answer("OK"));
        click(dialog, "Cancel");
        waitFor(() -> !dialog.isShowing());
        // Cancel leaves no saved key store.
        assertNull(dialog.getKeyStoreSaved());
    }

    @Test
    void certificateIsCreatedAfterTheServletsCheckIsShown() throws Exception {
        // An empty store, so the table starts with no rows and none selected.
        SolvelixTable table = keyStore("create");
        click(my, "New");
        CertificateDialog dialog = window(CertificateDialog.class);
        set(dialog, "Alias:", "Server");
        set(dialog, "Subject:", "CN=server, O=Test");
        set(dialog, "Issuer:", "CN=server, O=Test");
        set(dialog, "Key Password:", "keypass");
        click(dialog, "Create");
        // The servlet rejects an upper-case alias and its message is shown. The dialog stays open
        // with the other entries, so only the alias needs changing.
        assertEquals("Failed to create certificate. Error: Alias must be in lowercase.", answer("OK"));

        set(dialog, "Alias:", "server");
        click(dialog, "Create");
        waitFor(() -> table.getRowCount() == 1);
        assertEquals("server", table.getValueAt(0, 0));
        // The dialog keeps the certificate it added.
        assertEquals("CN=server, O=Test", dialog.getCertificateAdded().getSubject());
    }

    @Test
    void chainAndKeyStoreAreExportedToFiles() throws Exception {
        // keyStore selects the only row, which the popup actions then act on.
        keyStore("export", certificate("export"));
        JPopupMenu menu = field(my, "myCertificatePopupMenu");
        click(menu, "Export Certificate Chain");
        // The default export writes just the chain as PEM to the file picked.
        click(window(ExportCertificateDialog.class), "Export");
        File chain = dir.resolve("export.pem").toFile();
        chooseFile(chain);
        answer("OK");
        assertEquals("CN=export", X509CertUtil.loadCertificates(FileUtils.readFileToByteArray(chain))[0].getSubjectX500Principal().getName());

        click(menu, "Export Certificate Chain");
        ExportCertificateDialog dialog = window(ExportCertificateDialog.class);
        // With the private key option the chain goes out as PKCS12, and the key store password
        // unlocks the stored key.
        click(dialog, "Certificate chain with private key");
        set(dialog, "Format:", "PKCS12");
        set(dialog, "Key Store Password:", "storepass");
        click(dialog, "Export");
        File p12 = dir.resolve("export.p12").toFile();
        chooseFile(p12);
        answer("OK");
        KeyStore exported = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(p12)) {
            // The PKCS12 file opens with keypass, the key password, not the store password
            // storepass.
            exported.load(in, "keypass".toCharArray());
        }
        assertTrue(exported.isKeyEntry("export"));
    }

    @Test
    void privateAndPublicKeysAreExportedToFiles() throws Exception {
        keyStore("keys", certificate("keys"));
        JPopupMenu menu = field(my, "myCertificatePopupMenu");
        click(menu, "Export Private Key");
        ExportPrivateKeyDialog dialog = window(ExportPrivateKeyDialog.class);
        set(dialog, "Format:", "PEM PKCS#8 (encrypted with the key password)");
        set(dialog, "Key Store Password:", "storepass");
        // The key is exported as PKCS#8 PEM encrypted with the key password.
        click(dialog, "Export");
        File keyFile = dir.resolve("keys.key.pem").toFile();
        chooseFile(keyFile);
        answer("OK");

        // The public key export asks only for a file.
        click(menu, "Export Public Key");
        File publicKeyFile = dir.resolve("keys.pubkey.pem").toFile();
        chooseFile(publicKeyFile);
        answer("OK");

        JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
        PrivateKey privateKey;
        PublicKey publicKey;
        try (PEMParser keyParser = new PEMParser(new FileReader(keyFile)); PEMParser publicParser = new PEMParser(new FileReader(publicKeyFile))) {
            // The encrypted PKCS#8 key is decrypted with keypass using the Bouncy Castle provider,
            // which proves it was encrypted with the key password.
            privateKey = converter.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) keyParser.readObject()).decryptPrivateKeyInfo(
                    new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build("keypass".toCharArray())));
            publicKey = converter.getPublicKey((SubjectPublicKeyInfo) publicParser.readObject());
        }
        // Equal RSA moduli show the two files hold halves of the same key pair.
        assertEquals(((RSAPublicKey) publicKey).getModulus(), ((RSAPrivateKey) privateKey).getModulus());
    }

    @Test
    void privateKeyAndChainAreImportedFromFilesAndShown() throws Exception {
        KeyPair caKeys = keyPair();
        KeyPair leafKeys = keyPair();
        X509Certificate ca = x509("CN=Test CA", "CN=Test CA", caKeys.getPublic(), caKeys.getPrivate());
        // The leaf is signed with the CA's private key and names the CA as issuer, making a
        // two-certificate chain.
        X509Certificate leaf = x509("CN=leaf", "CN=Test CA", leafKeys.getPublic(), caKeys.getPrivate());
        // The key file is written as PEM labelled RSA PRIVATE KEY.
        File keyFile = write("leaf.key", PemUtil.encode(new PemInfo("RSA PRIVATE KEY", null, OpenSslPvkUtil.get(leafKeys.getPrivate()))));
        // The CA first: the import puts the key's own certificate at the head of the chain.
        File chainFile = write("chain.pem", X509CertUtil.getCertEncodedX509Pem(ca) + "\n" + X509CertUtil.getCertEncodedX509Pem(leaf));
        SolvelixTable table = keyStore("import");

        click(my, "Import");
        ImportMyCertificateDialog dialog = window(ImportMyCertificateDialog.class);
        set(dialog, "Private Key File:", keyFile.getPath());
        set(dialog, "Certificate Chain File:", chainFile.getPath());
        click(dialog, "Import");
        // After the files are checked, a second dialog asks for the alias and key password to
        // store them under.
        ImportMyCertificateSelectDialog select = window(ImportMyCertificateSelectDialog.class);
        set(select, "Alias:", "imported");
        set(select, "Key Password:", "keypass");
        click(select, "Import");
        waitFor(() -> table.getRowCount() == 1);

        edt(() -> table.setRowSelectionInterval(0, 0));
        click(field(my, "myCertificatePopupMenu"), "View Details");
        DetailCertificateDialog details = window(DetailCertificateDialog.class);
        JComboBox<?> chain = field(details, "chainComboBox");
        // The details list the leaf first and the CA after it, whatever order the chain file had.
        assertEquals(List.of("CN=leaf", "CN=Test CA"), edt(() -> List.of(chain.getItemAt(0), chain.getItemAt(1))));
        click(details, "Close");
        waitFor(() -> !details.isShowing());
    }

    @Test
    void importRefusesAKeyWithoutItsCertificate() throws Exception {
        KeyPair keys = keyPair();
        // The key belongs to a new pair unrelated to keys, which signed the certificate, so no
        // certificate in the chain file matches it.
        File keyFile = write("other.key", PemUtil.encode(new PemInfo("PRIVATE KEY", null, keyPair().getPrivate().getEncoded())));
        File chainFile = write("own.pem", X509CertUtil.getCertEncodedX509Pem(x509("CN=own", "CN=own", keys.getPublic(), keys.getPrivate())));
        later(() -> new ImportMyCertificateDialog(PlatformUI.SOLVELIX_FRAME));
        ImportMyCertificateDialog dialog = window(ImportMyCertificateDialog.class);
        set(dialog, "Private Key File:", keyFile.getPath());
        set(dialog, "Certificate Chain File:", chainFile.getPath());
        click(dialog, "Import");
        // The mismatch is reported, and the dialog stays open until Cancel with no items
        // collected.
        assertEquals("No certificate of the chain file belongs to the RSA private key.", answer("OK"));
        click(dialog, "Cancel");
        waitFor(() -> !dialog.isShowing());
        assertTrue(dialog.getItems().isEmpty());
    }

    @Test
    void trustedCertificateIsImportedFromAFile() throws Exception {
        KeyPair keys = keyPair();
        // A self-signed CA written as PEM.
        File caFile = write("ca.pem", X509CertUtil.getCertEncodedX509Pem(x509("CN=Trusted CA", "CN=Trusted CA", keys.getPublic(), keys.getPrivate())));
        JComboBox<?> combo = field(trusted, "trustedStoreComboBox");
        later(((JButton) field(trusted, "addTrustedStoreBtn"))::doClick);
        KeyStoreDialog store = window(KeyStoreDialog.class);
        set(store, "Name:", "trusted");
        set(store, "Password:", "secret");
        set(store, "Confirm Password:", "secret");
        click(store, "Save");
        // Saving the new trusted store selects it, so the import goes into it.
        waitFor(() -> "trusted.JKS".equals(combo.getSelectedItem()));

        click(trusted, "Import");
        ImportTrustedCertificateDialog dialog = window(ImportTrustedCertificateDialog.class);
        set(dialog, "Certificate File:", caFile.getPath());
        click(dialog, "Import");
        // Importing first shows the certificate's details, and this dialog takes the alias; its
        // Import button stores the certificate.
        DetailCertificateDialog details = window(DetailCertificateDialog.class);
        set(details, "Alias:", "trusted-ca");
        click(details, "Import");
        SolvelixTable table = field(trusted, "trustedCertificateTable");
        waitFor(() -> table.getRowCount() == 1);
        // Column 1 holds the subject and column 0 the alias chosen in the details dialog.
        assertEquals("CN=Trusted CA", table.getValueAt(0, 1));
        assertEquals("trusted-ca", table.getValueAt(0, 0));
    }
}
