/*
 * Keeps every store in memory as its serialized bytes plus a description of each entry, and
 * mirrors both maps into the plug-in's properties. A change always takes the same path: look the
 * store up by uid, open a fresh KeyStore from its bytes with the store password, change it,
 * serialize it back, update the entry description, and then call save. save rewrites all store
 * properties from backupCertificateManager, so the in-memory maps are the source and storage
 * follows them. Listing and lookup methods return the kept descriptions without opening a store,
 * and export methods check the alias against those descriptions before doing any work.
 */
package com.dorreto.ssl.server.service;

import com.dorreto.ssl.server.exception.CertificateNotFoundException;
import com.dorreto.ssl.server.exception.DuplicateCertificateAliasException;
import com.dorreto.ssl.server.exception.DuplicateKeystoreUidException;
import com.dorreto.ssl.server.exception.KeystoreNotFoundException;
import com.dorreto.ssl.server.util.KeyStoreExporter;
import com.dorreto.ssl.shared.crypto.x509.X509CertUtil;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.model.KeyStoreInfo;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.solvelix.connect.server.controllers.ExtensionController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * The certificate manager: key stores and trusted stores by uid ("name.TYPE"), in the order they were
 * made (uid order once loaded), each kept as its store bytes with the key password of every entry.
 * Every change is written to the plug-in's stored properties, one property "keystore.&lt;uid&gt;" or
 * "truststore.&lt;uid&gt;" per store, the same properties a backup gives and a restore or
 * {@link #load} reads.
 */
public class SSLManagerService {
    /**
     * The name under which save reads and writes the plug-in's properties through
     * ExtensionController.
     */
    private static final String PLUGIN_NAME = "SSL Settings";
    /**
     * Property-name prefixes; whatever follows the prefix is the uid, so the property
     * keystore.web.JKS holds the store with uid web.JKS.
     */
    private static final String KEYSTORE = "keystore.";
    private static final String TRUSTSTORE = "truststore.";
    /**
     * The one shared instance. Every public instance method is synchronized on it, so the two maps
     * below are only read or changed while holding its lock.
     */
    private static final SSLManagerService INSTANCE = new SSLManagerService();

    /**
     * Each value holds the store bytes, the store password and the described entries by alias. The
     * bytes are what every entry change reopens and rewrites.
     */
    private final Map<String, KeyStoreInfo> keystores = new LinkedHashMap<>();
    /**
     * Same shape as keystores, but trusted entries are described with a null key password.
     */
    private final Map<String, KeyStoreInfo> truststores = new LinkedHashMap<>();

    /** The stored form of one store. */
    record StoredStore(String name, String type, String password, byte[] data, Map<String, String> keyPasswords) {
    }

    public static SSLManagerService getInstance() {
        return INSTANCE;
    }

    /** Replaces the stores with those kept in the properties. */
    public synchronized void load(Properties properties) throws Exception {
        // Read into new maps first, so a restore that fails half-way keeps the stores as they were.
        Map<String, KeyStoreInfo> loadedKeystores = new LinkedHashMap<>();
        Map<String, KeyStoreInfo> loadedTruststores = new LinkedHashMap<>();
        // A TreeSet sorts the property names, so both maps are refilled in uid order. Names that
        // start with neither prefix are skipped.
        for (String key : new TreeSet<>(properties.stringPropertyNames())) {
            boolean keystore = key.startsWith(KEYSTORE);
            if (keystore || key.startsWith(TRUSTSTORE)) {
                // The value is the JSON that stored() writes. Any exception from here on leaves
                // the live maps as they were.
                StoredStore s = JsonUtils.fromJson(properties.getProperty(key), StoredStore.class);
                KeyStoreInfo info = new KeyStoreInfo();
                // The uid is the property name after its prefix: truststore.ca.PKCS12 gives
                // ca.PKCS12.
                info.setUid(key.substring(keystore ? KEYSTORE.length() : TRUSTSTORE.length()));
                info.setName(s.name());
                info.setType(s.type());
                info.setPassword(s.password());
                info.setData(s.data());
                // Opening the bytes with the saved store password means a password that no longer
                // matches the data makes the whole load fail.
                KeyStore ks = open(info, info.getPassword());
                for (String alias : Collections.list(ks.aliases())) {
                    // Entry descriptions are rebuilt from the store itself. The key password comes
                    // from the saved map and is null for trusted entries.
                    info.getCertificates().put(alias, describe(ks, alias, s.keyPasswords().get(alias)));
                }
                (keystore ? loadedKeystores : loadedTruststores).put(info.getUid(), info);
            }
        }
        // The live maps are replaced only once every store property has been parsed and opened.
        keystores.clear();
        keystores.putAll(loadedKeystores);
        truststores.clear();
        truststores.putAll(loadedTruststores);
    }

    /**
     * One JSON property is written per store. With no stores the result is empty, and save then
     * leaves no store properties behind.
     */
    public synchronized Properties backupCertificateManager() throws Exception {
        Properties properties = new Properties();
        for (KeyStoreInfo info : keystores.values()) {
            properties.setProperty(KEYSTORE + info.getUid(), stored(info));
        }
        for (KeyStoreInfo info : truststores.values()) {
            properties.setProperty(TRUSTSTORE + info.getUid(), stored(info));
        }
        return properties;
    }

    public synchronized void restoreCertificateManager(Properties properties) throws Exception {
        // load replaces memory first. save then drops every old store property before writing
        // these, so stores missing from the restore also disappear from storage.
        load(properties);
        save();
    }

    // === Stores ===

    public synchronized KeyStoreInfo createKeystore(String name, String type, String password) throws Exception {
        return createStore(keystores, name, type, password);
    }

    public synchronized KeyStoreInfo createTruststore(String name, String type, String password) throws Exception {
        return createStore(truststores, name, type, password);
    }

    /**
     * Returns a new list each call, so callers can iterate without holding the lock; the
     * KeyStoreInfo objects inside are the live ones.
     */
    public synchronized List<KeyStoreInfo> getAllKeystores() {
        return new ArrayList<>(keystores.values());
    }

    public synchronized List<KeyStoreInfo> getAllTruststores() {
        return new ArrayList<>(truststores.values());
    }

    /**
     * Returns null for an unknown uid, unlike the private store() lookup, which throws.
     */
    public synchronized KeyStoreInfo getKeystoreByUid(String uid) {
        return keystores.get(uid);
    }

    public synchronized KeyStoreInfo getTruststoreByUid(String uid) {
        return truststores.get(uid);
    }

    /** The key store, or with keystore false the trusted store, of the uid, opened. */
    public synchronized KeyStore openStore(String uid, boolean keystore) throws Exception {
        // Throws KeystoreNotFoundException for an unknown uid. Each call parses a new KeyStore
        // from the bytes, so changes made to the returned store are never kept.
        KeyStoreInfo info = store(keystore ? keystores : truststores, uid);
        return open(info, info.getPassword());
    }

    public synchronized void deleteKeystore(String uid) throws Exception {
        deleteStore(keystores, uid);
    }

    public synchronized void deleteTruststore(String uid) throws Exception {
        deleteStore(truststores, uid);
    }

    // === Key store entries ===

    /** A self-signed certificate on a new key pair, signed by that pair's own private key. */
    public synchronized CertificateInfo createCertificate(String uid, CertificateInfo c) throws Exception {
        KeyStoreInfo info = store(keystores, uid);
        // openFree refuses an alias that is already in the store before any key pair is generated.
        KeyStore ks = openFree(info, c.getAlias());
        KeyPairGenerator generator = KeyPairGenerator.getInstance(c.getKeyAlgorithm());
        // The key size arrives as text: RSA with "2048" gives a 2048-bit modulus, and a value that
        // is not a number throws NumberFormatException.
        generator.initialize(Integer.parseInt(c.getKeySize()));
        KeyPair pair = generator.generateKeyPair();
        // Issuer and subject both come from c. The serial is a non-negative random number below
        // 2^64.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Principal(c.getIssuer()),
                new BigInteger(64, new SecureRandom()), c.getValidDate(), c.getExpiredDate(), new X500Principal(c.getSubject()), pair.getPublic());
        // The subject alternative name extension is added only when c lists at least one name.
        if (c.getSans().length > 0) {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(Arrays.stream(c.getSans())
                    .map(s -> new GeneralName(s.matches("[0-9.]+|.*:.*") ? GeneralName.iPAddress : GeneralName.dNSName, s))
                    .toArray(GeneralName[]::new)));
        }
        // The certificate is signed with the new private key under the signature algorithm named
        // in c, such as SHA256withRSA.
        X509Certificate cert = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder(c.getSignatureAlgorithm()).build(pair.getPrivate())));
        // The entry is protected with c's password, which put also records in the description so
        // that backups keep it.
        ks.setKeyEntry(c.getAlias(), pair.getPrivate(), c.getPassword().toCharArray(), new Certificate[] {cert});
        return put(info, ks, c.getAlias(), c.getPassword());
    }

    /** A PEM private key (PKCS#1, PKCS#8, or PKCS#8 encrypted with the entry password) with its PEM chain. */
    public synchronized CertificateInfo importCertificate(String uid, String alias, byte[] privateKey, byte[] certificateChain, String password) throws Exception {
        KeyStoreInfo info = store(keystores, uid);
        KeyStore ks = openFree(info, alias);
        // A chain with no certificates is refused before the private key is read.
        X509Certificate[] chain = X509CertUtil.loadCertificates(certificateChain);
        if (chain.length == 0) {
            throw new IllegalArgumentException("The certificate chain holds no certificate.");
        }
        // The same password decrypts an encrypted PKCS#8 key and protects the new entry in this
        // store.
        ks.setKeyEntry(alias, readPrivateKey(privateKey, password), password.toCharArray(), chain);
        return put(info, ks, alias, password);
    }

    /** The key entry sourceKeyAlias of the uploaded store; without its own password the store's opens it. */
    public synchronized CertificateInfo importFromKeystore(String uid, String alias, String password, InputStream sourceKeystoreFile,
            String sourceType, String sourceStorePassword, String sourceKeyAlias, String sourceKeyPassword) throws Exception {
        KeyStoreInfo info = store(keystores, uid);
        KeyStore ks = openFree(info, alias);
        KeyStore source = openSource(sourceKeystoreFile, sourceType, sourceStorePassword);
        // When no key password is given, the source store password is tried instead. If both are
        // null, getKey receives a null password.
        String keyPassword = sourceKeyPassword != null ? sourceKeyPassword : sourceStorePassword;
        Key key = source.getKey(sourceKeyAlias, keyPassword == null ? null : keyPassword.toCharArray());
        // getKey returns null for a missing alias or a certificate-only entry, and a secret key is
        // not a PrivateKey, so all three cases are refused here.
        if (!(key instanceof PrivateKey)) {
            throw new IllegalArgumentException("No private key entry with alias " + sourceKeyAlias + " in the source keystore.");
        }
        // The chain is copied from the source entry, and the key is protected again under this
        // entry's own password.
        ks.setKeyEntry(alias, key, password.toCharArray(), source.getCertificateChain(sourceKeyAlias));
        return put(info, ks, alias, password);
    }

    public synchronized List<CertificateInfo> getAllCertificates(String uid) throws Exception {
        return new ArrayList<>(store(keystores, uid).getCertificates().values());
    }

    public synchronized CertificateInfo getCertificate(String uid, String alias) throws Exception {
        // Returns null for an unknown alias, whereas the export methods throw
        // CertificateNotFoundException.
        return store(keystores, uid).getCertificate(alias);
    }

    public synchronized void deleteCertificate(String uid, String alias) throws Exception {
        deleteEntry(keystores, uid, alias);
    }

    public synchronized String exportCertificateChain(String uid, String alias) throws Exception {
        KeyStoreInfo info = store(keystores, uid);
        // entry() throws before the exporter runs, so the exporter only ever receives an alias
        // that has a description.
        return KeyStoreExporter.exportCertificateChainPem(info, entry(info, alias));
    }

    public synchronized byte[] exportCertificateWithPrivateKey(String uid, String alias, String keystorePassword, String format) throws Exception {
        KeyStoreInfo info = store(keystores, uid);
        return KeyStoreExporter.exportCertificateWithPrivateKey(info, entry(info, alias), chars(keystorePassword), format);
    }

    /** PEM text for the PEM_* formats, else (DER, PKCS12) the bytes in Base64. */
    public synchronized String exportPrivateKey(String uid, String alias, String keystorePassword, String format) throws Exception {
        KeyStoreInfo info = store(keystores, uid);
        CertificateInfo c = entry(info, alias);
        // A null format, or any format not starting with PEM, takes the Base64 branch.
        return format != null && format.startsWith("PEM")
                ? KeyStoreExporter.exportPrivateKeyPem(info, c, chars(keystorePassword), format)
                : Base64.getEncoder().encodeToString(KeyStoreExporter.exportPrivateKeyBytes(info, c, chars(keystorePassword), format));
    }

    public synchronized String exportPublicKey(String uid, String alias) throws Exception {
        KeyStoreInfo info = store(keystores, uid);
        return KeyStoreExporter.exportPublicKey(info, entry(info, alias));
    }

    // === Trusted certificates ===

    /** The certificate sourceKeyAlias of the uploaded store, as a trusted entry. */
    public synchronized CertificateInfo importFromTruststore(String uid, String alias, InputStream sourceTruststoreFile,
            String sourceType, String sourceStorePassword, String sourceKeyAlias) throws Exception {
        KeyStoreInfo info = store(truststores, uid);
        KeyStore ks = openFree(info, alias);
        // Only the certificate is taken, so a private key in that source entry is left behind.
        Certificate cert = openSource(sourceTruststoreFile, sourceType, sourceStorePassword).getCertificate(sourceKeyAlias);
        if (cert == null) {
            throw new IllegalArgumentException("No certificate with alias " + sourceKeyAlias + " in the source truststore.");
        }
        ks.setCertificateEntry(alias, cert);
        // The password is null because a trusted entry has no key password to record.
        return put(info, ks, alias, null);
    }

    public synchronized List<CertificateInfo> getAllTrustedCertificates(String uid) throws Exception {
        return new ArrayList<>(store(truststores, uid).getCertificates().values());
    }

    public synchronized CertificateInfo getTrustedCertificate(String uid, String alias) throws Exception {
        return store(truststores, uid).getCertificate(alias);
    }

    public synchronized String getTrustedCertificatePem(String uid, String alias) throws Exception {
        KeyStoreInfo info = store(truststores, uid);
        // Called only for its check; the PEM is built from a freshly opened copy of the store.
        entry(info, alias);
        return X509CertUtil.getCertEncodedX509Pem((X509Certificate) open(info, info.getPassword()).getCertificate(alias));
    }

    public synchronized void deleteTrustedCertificate(String uid, String alias) throws Exception {
        deleteEntry(truststores, uid, alias);
    }

    // === Helpers ===

    private KeyStoreInfo createStore(Map<String, KeyStoreInfo> stores, String name, String type, String password) throws Exception {
        // The type is upper-cased into the uid, so name web with jks or with JKS both give
        // web.JKS, and a second create with either spelling collides.
        String storeType = type.toUpperCase();
        String uid = name + "." + storeType;
        if (stores.containsKey(uid)) {
            throw new DuplicateKeystoreUidException("A store with UID " + uid + " already exists.");
        }
        KeyStoreInfo info = new KeyStoreInfo();
        info.setUid(uid);
        info.setName(name);
        info.setType(storeType);
        info.setPassword(password);
        // An empty store of this type is serialized at once, so a created store always has data.
        // An unknown type throws before anything is added to the map.
        KeyStore ks = KeyStore.getInstance(storeType);
        ks.load(null, null);
        info.setData(bytes(ks, password));
        stores.put(uid, info);
        save();
        return info;
    }

    private void deleteStore(Map<String, KeyStoreInfo> stores, String uid) throws Exception {
        // A null result from remove means the uid was unknown, so checking and removing happen in
        // one step.
        if (stores.remove(uid) == null) {
            throw new KeystoreNotFoundException("Store not found with UID: " + uid);
        }
        save();
    }

    private void deleteEntry(Map<String, KeyStoreInfo> stores, String uid, String alias) throws Exception {
        KeyStoreInfo info = store(stores, uid);
        // Fails with CertificateNotFoundException before the store is opened when the alias has no
        // description.
        entry(info, alias);
        KeyStore ks = open(info, info.getPassword());
        ks.deleteEntry(alias);
        // The bytes and the description are both updated before save, which keeps them in step for
        // the backup.
        info.setData(bytes(ks, info.getPassword()));
        info.getCertificates().remove(alias);
        save();
    }

    /**
     * The shared lookup that turns a missing uid into KeystoreNotFoundException for every store
     * and entry operation.
     */
    private static KeyStoreInfo store(Map<String, KeyStoreInfo> stores, String uid) throws KeystoreNotFoundException {
        KeyStoreInfo info = stores.get(uid);
        if (info == null) {
            throw new KeystoreNotFoundException("Store not found with UID: " + uid);
        }
        return info;
    }

    private static CertificateInfo entry(KeyStoreInfo info, String alias) throws CertificateNotFoundException {
        CertificateInfo c = info.getCertificate(alias);
        if (c == null) {
            throw new CertificateNotFoundException("Certificate not found with alias: " + alias);
        }
        return c;
    }

    /** The stored store's bytes opened with the password. */
    public static KeyStore open(KeyStoreInfo info, String password) throws Exception {
        // Static, so callers can open a store's bytes with any password. Each call returns a new
        // KeyStore.
        return openSource(new ByteArrayInputStream(info.getData()), info.getType(), password);
    }

    private static KeyStore openFree(KeyStoreInfo info, String alias) throws Exception {
        KeyStore ks = open(info, info.getPassword());
        if (ks.containsAlias(alias)) {
            throw new DuplicateCertificateAliasException("Alias already exists: " + alias);
        }
        return ks;
    }

    /** A store of the type from the stream; without a password its integrity goes unchecked. */
    public static KeyStore openSource(InputStream in, String type, String password) throws Exception {
        // The type is trimmed and upper-cased, so " pkcs12 " opens as PKCS12.
        KeyStore ks = KeyStore.getInstance(type.trim().toUpperCase());
        ks.load(in, password == null ? null : password.toCharArray());
        return ks;
    }

    /** Writes the changed store back and describes its new entry. */
    private CertificateInfo put(KeyStoreInfo info, KeyStore ks, String alias, String password) throws Exception {
        // The store is serialized with the store password; the entry password only protects the
        // key inside it.
        info.setData(bytes(ks, info.getPassword()));
        CertificateInfo c = describe(ks, alias, password);
        info.getCertificates().put(alias, c);
        save();
        return c;
    }

    private static CertificateInfo describe(KeyStore ks, String alias, String password) throws Exception {
        X509Certificate x = (X509Certificate) ks.getCertificate(alias);
        PublicKey key = x.getPublicKey();
        // Size is the RSA modulus length in bits, or the EC field size in bits (256 for a P-256
        // key), or empty for any other algorithm.
        String size = key instanceof RSAPublicKey ? String.valueOf(((RSAPublicKey) key).getModulus().bitLength())
                : key instanceof ECPublicKey ? String.valueOf(((ECPublicKey) key).getParams().getCurve().getField().getFieldSize()) : "";
        // Only names the certificate API returns as strings, such as DNS names and IP addresses,
        // are kept; names returned as byte arrays are dropped.
        String[] sans = x.getSubjectAlternativeNames() == null ? new String[0]
                : x.getSubjectAlternativeNames().stream().map(n -> n.get(1)).filter(String.class::isInstance).toArray(String[]::new);
        return new CertificateInfo(alias, x.getSubjectX500Principal().toString(), x.getIssuerX500Principal().toString(),
                x.getNotBefore(), x.getNotAfter(), key.getAlgorithm(), size, x.getSigAlgName(), password, sans);
    }

    private static PrivateKey readPrivateKey(byte[] pem, String password) throws Exception {
        Object o;
        try (PEMParser parser = new PEMParser(new InputStreamReader(new ByteArrayInputStream(pem), StandardCharsets.UTF_8))) {
            // Only the first PEM object is read, so a file that starts with a certificate block is
            // refused below.
            o = parser.readObject();
        }
        if (o instanceof PKCS8EncryptedPrivateKeyInfo) {
            // Decryption yields a PrivateKeyInfo, which the check below then converts.
            o = ((PKCS8EncryptedPrivateKeyInfo) o).decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(password.toCharArray()));
        }
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
        // A PKCS#1 file ("BEGIN RSA PRIVATE KEY") parses as a key pair, and only its private half
        // is kept.
        if (o instanceof PEMKeyPair) {
            return converter.getKeyPair((PEMKeyPair) o).getPrivate();
        }
        if (o instanceof PrivateKeyInfo) {
            return converter.getPrivateKey((PrivateKeyInfo) o);
        }
        throw new IllegalArgumentException("The private key file holds no PEM private key.");
    }

    private static byte[] bytes(KeyStore ks, String password) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, password.toCharArray());
        return out.toByteArray();
    }

    private static char[] chars(String s) {
        // Passes null through unchanged, so the exporters receive null rather than an empty
        // password.
        return s == null ? null : s.toCharArray();
    }

    private static String stored(KeyStoreInfo info) throws Exception {
        Map<String, String> keyPasswords = new HashMap<>();
        info.getCertificates().forEach((alias, c) -> {
            // Only entries with a password are saved, so trusted stores write an empty
            // keyPasswords map.
            if (c.getPassword() != null) {
                keyPasswords.put(alias, c.getPassword());
            }
        });
        return JsonUtils.toJson(new StoredStore(info.getName(), info.getType(), info.getPassword(), info.getData(), keyPasswords));
    }

    /** The plug-in's other stored properties stay as they are. */
    private void save() throws Exception {
        Properties properties = ExtensionController.getInstance().getPluginProperties(PLUGIN_NAME);
        // Every store property is removed before the current ones are added back, so a deleted
        // store's property does not linger.
        properties.keySet().removeIf(k -> k.toString().startsWith(KEYSTORE) || k.toString().startsWith(TRUSTSTORE));
        properties.putAll(backupCertificateManager());
        ExtensionController.getInstance().setPluginProperties(PLUGIN_NAME, properties);
    }
}
