package com.dorreto.ssl.server;

import com.dorreto.ssl.server.controller.SSLSettingsController;
import com.dorreto.ssl.server.service.SSLManagerService;
import com.dorreto.ssl.server.servlet.SSLSettingsServlet;
import com.dorreto.ssl.shared.dto.response.CertificateResponse;
import com.dorreto.ssl.shared.dto.response.KeystoreResponse;
import com.dorreto.ssl.shared.interfaces.SSLSettingsServletInterface;
import com.dorreto.ssl.shared.utilities.DateUtils;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.solvelix.connect.server.controllers.ExtensionController;
import com.solvelix.connect.util.ConnectionTestResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static com.dorreto.test.Server.error;
import static com.dorreto.test.Server.login;
import static com.solvelix.connect.util.ConnectionTestResponse.Type.FAILURE;
import static com.solvelix.connect.util.ConnectionTestResponse.Type.SUCCESS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The certificate manager's jobs through the servlet, reached as the client reaches it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SSLSettingsServletTest {
    private static final long DAY = 86_400_000L;
    static SSLSettingsServletInterface servlet;

    @BeforeAll
    static void logIn() throws Exception {
        ExtensionController.getInstance().registerServlet(SSLSettingsServletInterface.class, SSLSettingsServlet.class);
        servlet = login(51, "ssl-admin").getServlet(SSLSettingsServletInterface.class);
    }

    /** A new JKS key store (store password "pw") with one self-signed entry (key password "keypw"). */
    static String keystoreWithEntry(String name, String alias, String cn, String... sans) throws Exception {
        String uid = JsonUtils.fromJson(servlet.createKeystore(name, "JKS", "pw"), KeystoreResponse.class).getUid();
        selfSigned(uid, alias, cn, sans);
        return uid;
    }

    static String selfSigned(String uid, String alias, String cn, String... sans) throws Exception {
        long now = System.currentTimeMillis();
        return servlet.createCertificate(uid, alias, "CN=" + cn + ", O=Test", "CN=" + cn + ", O=Test", DateUtils.toIso8601(new Date(now - DAY)),
                DateUtils.toIso8601(new Date(now + 365 * DAY)), "RSA", "2048", "SHA256withRSA", "keypw", new LinkedHashSet<>(List.of(sans)));
    }

    static InputStream upload(KeyStore ks, String password) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, password.toCharArray());
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    void testsAKeystoreFileOnDisk(@TempDir Path dir) throws Exception {
        String uid = keystoreWithEntry("disk", "entry", "disk");
        Path file = Files.write(dir.resolve("disk.jks"), SSLManagerService.getInstance().getKeystoreByUid(uid).getData());
        String path = file.toString();

        assertEquals(FAILURE, servlet.testKeystore(path, "wrong", "entry", "keypw", "JKS", false).getType());
        ConnectionTestResponse noAlias = servlet.testKeystore(path, "pw", "", "", "JKS", false);
        assertEquals(FAILURE, noAlias.getType());
        assertTrue(noAlias.getMessage().contains("entry"));
        assertEquals(SUCCESS, servlet.testKeystore(path, "pw", "entry", "keypw", "JKS", false).getType());
        assertEquals(FAILURE, servlet.testKeystore(path, "pw", "entry", "wrong", "JKS", false).getType());
        ConnectionTestResponse missing = servlet.testKeystore(path, "pw", "no-such-alias", "", "JKS", false);
        assertEquals(FAILURE, missing.getType());
        assertTrue(missing.getMessage().contains("no-such-alias"));
        Properties truststore = new Properties();
        truststore.setProperty("keystorePath", path);
        truststore.setProperty("keyStorePassword", "pw");
        truststore.setProperty("keystoreType", "JKS");
        assertEquals(SUCCESS, servlet.validateKeystore(truststore, true).getType());
    }

    @Test
    void storesAreKeptByUidAndLoadedAgainFromThePluginProperties() throws Exception {
        assertEquals("uids.JKS", JsonUtils.fromJson(servlet.createKeystore("uids", "jks", "pw"), KeystoreResponse.class).getUid());
        assertEquals("DUPLICATE_UID", error(() -> servlet.createKeystore("uids", "JKS", "other")));
        assertEquals("INVALID_REQUEST", error(() -> servlet.createKeystore("uids", "BKS", "pw")));
        assertEquals("INVALID_REQUEST", error(() -> servlet.createTruststore("uids", "JKS", " ")));
        assertEquals("uids.PKCS12", JsonUtils.fromJson(servlet.createTruststore("uids", "PKCS12", "pw"), KeystoreResponse.class).getUid());
        assertTrue(JsonUtils.fromJsonList(servlet.getAllKeystores(), KeystoreResponse.class).stream().anyMatch(k -> k.getUid().equals("uids.JKS")));

        Properties stored = ExtensionController.getInstance().getPluginProperties("SSL Settings");
        try {
            SSLSettingsController.getInstance().init(new Properties());
            assertEquals("KEYSTORE_NOT_FOUND", error(() -> servlet.getKeystoreByUid("uids.JKS")));
        } finally {
            SSLSettingsController.getInstance().init(stored);
        }
        assertEquals("uids", JsonUtils.fromJson(servlet.getKeystoreByUid("uids.JKS"), KeystoreResponse.class).getName());
        assertEquals("PKCS12", JsonUtils.fromJson(servlet.getTruststoreByUid("uids.PKCS12"), KeystoreResponse.class).getType());

        servlet.deleteKeystore("uids.JKS");
        servlet.deleteTruststore("uids.PKCS12");
        assertEquals("KEYSTORE_NOT_FOUND", error(() -> servlet.deleteKeystore("uids.JKS")));
        assertEquals("KEYSTORE_NOT_FOUND", error(() -> servlet.getTruststoreByUid("uids.PKCS12")));
    }

    @Test
    void createsImportsListsAndDeletesCertificates() throws Exception {
        String uid = keystoreWithEntry("certs", "web", "example.com", "example.com", "127.0.0.1");
        CertificateResponse web = JsonUtils.fromJson(servlet.getCertificate(uid, "web"), CertificateResponse.class);
        assertEquals("CN=example.com, O=Test", web.getSubject());
        assertEquals("2048", web.getKeySize());
        assertEquals("SHA256withRSA", web.getSignatureAlgorithm());
        assertArrayEquals(new String[] {"example.com", "127.0.0.1"}, web.getSans());

        assertEquals("DUPLICATE_ALIAS", error(() -> selfSigned(uid, "web", "other")));
        assertEquals("INVALID_REQUEST", error(() -> selfSigned(uid, "Upper", "other")));
        assertEquals("INVALID_REQUEST", error(() -> servlet.createCertificate(uid, "nocn", "O=Test", "CN=x", "2025-01-01T00:00:00Z",
                "2026-01-01T00:00:00Z", "RSA", "2048", "SHA256withRSA", "keypw", Set.of())));
        assertEquals("KEYSTORE_NOT_FOUND", error(() -> selfSigned("none.JKS", "web", "other")));

        String key = servlet.exportPrivateKey(uid, "web", "pw", "PEM_PKCS8_ENCRYPTED");
        String chain = servlet.exportCertificateChain(uid, "web");
        servlet.importCertificate(uid, "pem", "keypw", stream(key), stream(chain));
        byte[] p12 = Base64.getDecoder().decode(servlet.exportCertificateWithPrivateKey(uid, "web", "pw", "PKCS12"));
        servlet.importFromKeystore(uid, "uploaded", "newpw", new ByteArrayInputStream(p12), "PKCS12", "keypw", "web", null);
        assertEquals("DUPLICATE_ALIAS", error(() -> servlet.importCertificate(uid, "pem", "keypw", stream(key), stream(chain))));

        List<CertificateResponse> all = JsonUtils.fromJsonList(servlet.getAllCertificates(uid), CertificateResponse.class);
        assertEquals(Set.of("web", "pem", "uploaded"), all.stream().map(CertificateResponse::getAlias).collect(Collectors.toSet()));
        assertTrue(all.stream().allMatch(c -> c.getSubject().equals(web.getSubject())));
        assertTrue(servlet.exportPrivateKey(uid, "uploaded", "pw", "PEM_PKCS8").startsWith("-----BEGIN PRIVATE KEY-----"));

        servlet.deleteCertificate(uid, "pem");
        assertEquals("CERTIFICATE_NOT_FOUND", error(() -> servlet.getCertificate(uid, "pem")));
        assertEquals("CERTIFICATE_NOT_FOUND", error(() -> servlet.deleteCertificate(uid, "pem")));
    }

    /** Runs first: an encrypted export earlier in this JVM registers Bouncy Castle, which would hide a missing provider. */
    @Test
    @Order(1)
    void importsAKeyEncryptedAsOpensslDoesOnAFreshServer() throws Exception {
        String uid = keystoreWithEntry("openssl", "source", "openssl");
        PrivateKeyInfo key = (PrivateKeyInfo) pem(servlet.exportPrivateKey(uid, "source", "pw", "PEM_PKCS8"));
        OutputEncryptor aes256 = new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setPRF(PKCS8Generator.PRF_HMACSHA256)
                .setProvider(new BouncyCastleProvider()).setPassword("partnerpw".toCharArray()).build();
        StringWriter encrypted = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(encrypted)) {
            writer.writeObject(new PKCS8Generator(key, aes256));
        }
        servlet.importCertificate(uid, "partner", "partnerpw", stream(encrypted.toString()), stream(servlet.exportCertificateChain(uid, "source")));
        assertEquals(key, pem(servlet.exportPrivateKey(uid, "partner", "pw", "PEM_PKCS8")));
    }

    /** Runs before any other encrypted export, so that its store is made before Bouncy Castle is registered. */
    @Test
    @Order(2)
    void pkcs12StoresStillOpenAfterAnEncryptedExport() throws Exception {
        String uid = JsonUtils.fromJson(servlet.createKeystore("p12", "PKCS12", "pw"), KeystoreResponse.class).getUid();
        selfSigned(uid, "first", "p12");
        servlet.exportPrivateKey(uid, "first", "pw", "PEM_PKCS8_ENCRYPTED");
        selfSigned(uid, "second", "p12");
        byte[] der = Base64.getDecoder().decode(servlet.exportPrivateKey(uid, "second", "pw", "DER"));
        assertEquals("RSA", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)).getAlgorithm());
    }

    @Test
    void exportsInEachFormat() throws Exception {
        String uid = keystoreWithEntry("export", "key", "export");
        RSAPublicKey publicKey = (RSAPublicKey) CertificateFactory.getInstance("X.509").generateCertificate(stream(servlet.exportCertificateChain(uid, "key"))).getPublicKey();
        assertEquals(publicKey, new JcaPEMKeyConverter().getPublicKey((SubjectPublicKeyInfo) pem(servlet.exportPublicKey(uid, "key"))));
        for (String format : List.of("JKS", "JCEKS", "PKCS12")) {
            KeyStore ks = KeyStore.getInstance(format);
            ks.load(new ByteArrayInputStream(Base64.getDecoder().decode(servlet.exportCertificateWithPrivateKey(uid, "key", "pw", format))), "keypw".toCharArray());
            assertTrue(ks.isKeyEntry("key"), format);
        }
        PrivateKeyInfo pkcs1 = ((PEMKeyPair) pem(servlet.exportPrivateKey(uid, "key", "pw", "PEM_PKCS1"))).getPrivateKeyInfo();
        PrivateKeyInfo pkcs8 = (PrivateKeyInfo) pem(servlet.exportPrivateKey(uid, "key", "pw", "PEM_PKCS8"));
        PrivateKeyInfo encrypted = ((PKCS8EncryptedPrivateKeyInfo) pem(servlet.exportPrivateKey(uid, "key", "pw", "PEM_PKCS8_ENCRYPTED")))
                .decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build("keypw".toCharArray()));
        for (PrivateKeyInfo key : List.of(pkcs1, pkcs8, encrypted)) {
            assertEquals(publicKey.getModulus(), ((RSAPrivateKey) new JcaPEMKeyConverter().getPrivateKey(key)).getModulus());
        }
        byte[] der = Base64.getDecoder().decode(servlet.exportPrivateKey(uid, "key", "pw", "DER"));
        assertEquals("RSA", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)).getAlgorithm());

        assertEquals("INVALID_KEYSTORE_PASSWORD", error(() -> servlet.exportPrivateKey(uid, "key", "wrong", "PEM_PKCS8")));
        assertEquals("INVALID_KEYSTORE_PASSWORD", error(() -> servlet.exportCertificateWithPrivateKey(uid, "key", "wrong", "JKS")));
        assertEquals("CERTIFICATE_NOT_FOUND", error(() -> servlet.exportPublicKey(uid, "none")));
    }

    @Test
    void importsListsAndDeletesTrustedCertificates() throws Exception {
        String pem = servlet.exportCertificateChain(keystoreWithEntry("trustsrc", "ca", "Trusted CA"), "ca");
        KeyStore source = KeyStore.getInstance("JKS");
        source.load(null, null);
        source.setCertificateEntry("source", CertificateFactory.getInstance("X.509").generateCertificate(stream(pem)));
        String uid = JsonUtils.fromJson(servlet.createTruststore("trust", "JKS", "pw"), KeystoreResponse.class).getUid();

        servlet.importFromTruststore(uid, "ca", upload(source, "up"), "JKS", "up", "source");
        assertEquals("DUPLICATE_ALIAS", error(() -> servlet.importFromTruststore(uid, "ca", upload(source, "up"), "JKS", "up", "source")));
        assertEquals("INVALID_REQUEST", error(() -> servlet.importFromTruststore(uid, "other", upload(source, "up"), "BKS", "up", "source")));
        assertEquals(1, JsonUtils.fromJsonList(servlet.getAllTrustedCertificates(uid), CertificateResponse.class).size());
        assertEquals("CN=Trusted CA, O=Test", JsonUtils.fromJson(servlet.getTrustedCertificate(uid, "ca"), CertificateResponse.class).getSubject());
        assertEquals(pem, servlet.getTrustedCertificatePem(uid, "ca"));

        servlet.deleteTrustedCertificate(uid, "ca");
        assertEquals("CERTIFICATE_NOT_FOUND", error(() -> servlet.getTrustedCertificatePem(uid, "ca")));
    }

    @Test
    void restoreOnAnEmptiedManagerBringsTheStoresBack() throws Exception {
        String uid = keystoreWithEntry("backup", "kept", "backup");
        Properties backup = servlet.backupCertificateManager();
        try {
            servlet.restoreCertificateManager(new Properties());
            assertEquals("[]", servlet.getAllKeystores());
        } finally {
            servlet.restoreCertificateManager(backup);
        }
        assertEquals("kept", JsonUtils.fromJson(servlet.getCertificate(uid, "kept"), CertificateResponse.class).getAlias());
        assertTrue(servlet.exportPrivateKey(uid, "kept", "pw", "PEM_PKCS8").startsWith("-----BEGIN PRIVATE KEY-----"));
    }

    private static Object pem(String text) throws Exception {
        try (PEMParser parser = new PEMParser(new StringReader(text))) {
            return parser.readObject();
        }
    }

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
