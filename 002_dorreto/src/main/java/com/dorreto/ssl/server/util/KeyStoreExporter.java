package com.dorreto.ssl.server.util;

import com.dorreto.ssl.server.exception.InvalidKeystorePasswordException;
import com.dorreto.ssl.shared.crypto.privatekey.OpenSslPvkUtil;
import com.dorreto.ssl.shared.crypto.x509.X509CertUtil;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.model.KeyStoreInfo;
import com.dorreto.ssl.shared.utilities.pem.PemInfo;
import com.dorreto.ssl.shared.utilities.pem.PemUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Utility class for exporting private keys and certificates from keystores.
 * Supports multiple export formats including decrypted PEM, encrypted PKCS#8, and DER.
 */
public class KeyStoreExporter {

    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private KeyStoreExporter() {
    }

    /**
     * Exports the private key in PEM format with the specified encryption.
     *
     * @param keyStoreInfo    The keystore containing the private key
     * @param certificateInfo The certificate information including aliases and passwords
     * @param keystorePassword The password for the keystore (or null if not password protected)
     * @param format The export format: "PEM_PKCS1", "PEM_PKCS8_ENCRYPTED", or anything else for unencrypted PKCS#8
     * @return The private key in PEM format as a String
     * @throws Exception if the keystore or key cannot be read or encoding fails
     */
    public static String exportPrivateKeyPem(KeyStoreInfo keyStoreInfo,
                                             CertificateInfo certificateInfo,
                                             char[] keystorePassword,
                                             String format) throws Exception {
        // The store password is checked before any key is read, so a wrong password is reported as
        // InvalidKeystorePasswordException rather than a load error.
        if (!KeyStoreValidator.verifyKeystorePassword(keyStoreInfo, keystorePassword)) {
            throw new InvalidKeystorePasswordException("Invalid keystore password");
        }
        PrivateKey privateKey = getPrivateKey(keyStoreInfo, certificateInfo, keystorePassword);

        // Comparing against the literal makes a null format safe: it falls through to unencrypted
        // PKCS#8.
        if ("PEM_PKCS1".equals(format)) {
            byte[] pkcs1Der = OpenSslPvkUtil.get(privateKey);
            // The PEM label is fixed here and not taken from the key's algorithm.
            PemInfo pemInfo = new PemInfo("RSA PRIVATE KEY", null, pkcs1Der);
            return PemUtil.encode(pemInfo);
        } else if ("PEM_PKCS8_ENCRYPTED".equals(format)) {
            // The key entry's own password also becomes the encryption password of the exported
            // PEM.
            String certPassword = certificateInfo.getPassword();
            if (certPassword != null && !certPassword.isEmpty()) {
                return exportEncryptedPKCS8(privateKey, certPassword.toCharArray());
            } else {
                throw new Exception("Key password is required for encrypted export");
            }
        } else {
            // A JCA private key encodes as unencrypted PKCS#8, which matches the PRIVATE KEY
            // label.
            byte[] pkcs8Bytes = privateKey.getEncoded();
            PemInfo pemInfo = new PemInfo("PRIVATE KEY", null, pkcs8Bytes);
            return PemUtil.encode(pemInfo);
        }
    }

    /**
     * Exports the private key in DER or PKCS#12 format.
     *
     * @param keyStoreInfo    The keystore containing the private key
     * @param certificateInfo The certificate information
     * @param keystorePassword The password for the keystore
     * @param format The export format: "DER" or "PKCS12"
     * @return The private key in the specified format as a byte array
     * @throws Exception if extraction or encoding fails
     */
    public static byte[] exportPrivateKeyBytes(KeyStoreInfo keyStoreInfo,
                                               CertificateInfo certificateInfo,
                                               char[] keystorePassword,
                                               String format) throws Exception {
        if (!KeyStoreValidator.verifyKeystorePassword(keyStoreInfo, keystorePassword)) {
            throw new InvalidKeystorePasswordException("Invalid keystore password");
        }

        PrivateKey privateKey = getPrivateKey(keyStoreInfo, certificateInfo, keystorePassword);

        if ("DER".equals(format)) {
            return privateKey.getEncoded();
        } else if ("PKCS12".equals(format)) {
            String certPassword = certificateInfo.getPassword();
            if (certPassword != null && !certPassword.isEmpty()) {
                // The store is loaded a second time because getPrivateKey returns only the key and
                // not its chain.
                KeyStore keyStore = KeyStore.getInstance(keyStoreInfo.getType());
                keyStore.load(new ByteArrayInputStream(keyStoreInfo.getData()),
                        keystorePassword != null ? keystorePassword : new char[0]);

                Certificate[] chain = keyStore.getCertificateChain(certificateInfo.getAlias());

                KeyStore p12 = KeyStore.getInstance("PKCS12");
                // Loading with null creates an empty in-memory store; entries cannot be set before
                // this.
                p12.load(null, null);
                p12.setKeyEntry(certificateInfo.getAlias(), privateKey,
                        certPassword.toCharArray(), chain);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The same password protects both the PKCS#12 file and the key entry inside it.
                p12.store(baos, certPassword.toCharArray());
                return baos.toByteArray();
            } else {
                throw new Exception("Key password is required for PKCS12 export");
            }
        } else {
            // A null format also ends here, with the message "Unsupported format: null".
            throw new IllegalArgumentException("Unsupported format: " + format);
        }
    }

    /**
     * Exports the entire certificate chain including intermediate certificates and private key.
     * The output keystore type (JKS, JCEKS or PKCS12) is chosen from the requested format.
     *
     * @param keyStoreInfo    The keystore containing the certificate chain
     * @param certificateInfo The certificate information including aliases and passwords
     * @param keystorePassword The password for the keystore
     * @param format The requested export format; must name JKS, JCEKS or PKCS12 and not PEM
     * @return The complete certificate chain with private key in the chosen keystore format as a byte array
     * @throws Exception if loading fails or format is invalid
     */
    public static byte[] exportCertificateWithPrivateKey(KeyStoreInfo keyStoreInfo,
                                                         CertificateInfo certificateInfo,
                                                         char[] keystorePassword,
                                                         String format) throws Exception {
        if (!KeyStoreValidator.verifyKeystorePassword(keyStoreInfo, keystorePassword)) {
            throw new InvalidKeystorePasswordException("Invalid keystore password");
        }

        // Only try keystore export for binary formats (not PEM)
        if (format.contains("PEM")) {
            throw new IllegalArgumentException("Only JKS, JCEKS, or PKCS12 format is supported");
        }

        if (!format.contains("JKS") && !format.contains("JCEKS") && !format.contains("PKCS12")) {
            throw new IllegalArgumentException("Only JKS, JCEKS, or PKCS12 format is supported");
        }

        // Unlike getPrivateKey, an IOException from this load is passed on unchanged.
        KeyStore sourceKeyStore = KeyStore.getInstance(keyStoreInfo.getType());
        sourceKeyStore.load(new ByteArrayInputStream(keyStoreInfo.getData()),
                keystorePassword != null ? keystorePassword : new char[0]);

        String alias = certificateInfo.getAlias();
        Certificate[] chain = sourceKeyStore.getCertificateChain(alias);

        // The chain is checked before the key password, so an unknown alias reports an empty chain
        // even when no password is given.
        if (chain == null || chain.length == 0) {
            throw new Exception("Certificate chain is empty for alias: " + alias);
        }

        String certPassword = certificateInfo.getPassword();
        if (certPassword == null || certPassword.isEmpty()) {
            throw new Exception("Key password is required for keystore export");
        }

        PrivateKey privateKey;
        try {
            privateKey = (PrivateKey) sourceKeyStore.getKey(alias, certPassword.toCharArray());
        } catch (UnrecoverableKeyException e) {
            throw new Exception("Incorrect private key password");
        }

        // getKey returns null when the alias has no key entry.
        if (privateKey == null) {
            throw new Exception("Private key not found for alias: " + alias);
        }

        // Determine the output keystore type based on format
        String outputKeystoreType;
        // Order decides ties: JKS wins over JCEKS and PKCS12 when the format names several.
        // "JCEKS" does not contain "JKS", so it still reaches its own branch. The final branch is
        // reached only when the format contains PKCS12, which the earlier check guarantees.
        if (format.contains("JKS")) {
            outputKeystoreType = "JKS";
        } else if (format.contains("JCEKS")) {
            outputKeystoreType = "JCEKS";
        } else {
            outputKeystoreType = "PKCS12";
        }

        KeyStore exportKeyStore = KeyStore.getInstance(outputKeystoreType);
        exportKeyStore.load(null, null);

        exportKeyStore.setKeyEntry(alias, privateKey, certPassword.toCharArray(), chain);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        exportKeyStore.store(baos, certPassword.toCharArray());

        return baos.toByteArray();
    }

    /**
     * Exports the certificate chain in PEM format.
     *
     * @param keyStoreInfo    The keystore containing the certificate chain
     * @param certificateInfo The certificate information including alias
     * @return The certificate chain in PEM format as a String
     * @throws Exception if certificate chain is not found or encoding fails
     */
    public static String exportCertificateChainPem(KeyStoreInfo keyStoreInfo,
                                                   CertificateInfo certificateInfo) throws Exception {
        // The store password comes from keyStoreInfo itself, not from a caller argument, and no
        // password check is done first.
        KeyStore keyStore = KeyStore.getInstance(keyStoreInfo.getType());
        keyStore.load(new ByteArrayInputStream(keyStoreInfo.getData()),
                keyStoreInfo.getPassword().toCharArray());

        Certificate[] chain = keyStore.getCertificateChain(certificateInfo.getAlias());

        if (chain == null || chain.length == 0) {
            throw new IllegalArgumentException("No certificate chain found for alias: " +
                    certificateInfo.getAlias());
        }

        StringBuilder pemChain = new StringBuilder();
        // Certificates come in keystore order, with the entry's own certificate first. Each one is
        // cast to X509Certificate, so another certificate type throws ClassCastException.
        for (Certificate cert : chain) {
            pemChain.append(X509CertUtil.getCertEncodedX509Pem((X509Certificate) cert))
                    .append("\n");
        }

        // trim drops the newline after the last certificate, leaving one newline between blocks.
        return pemChain.toString().trim();
    }

    /**
     * Exports only the public key in PEM format.
     *
     * @param keyStoreInfo    The keystore containing the certificate
     * @param certificateInfo The certificate information including alias
     * @return The public key in PEM format as a String
     * @throws Exception if loading fails
     */
    public static String exportPublicKey(KeyStoreInfo keyStoreInfo,
                                         CertificateInfo certificateInfo) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(keyStoreInfo.getType());
        keyStore.load(new ByteArrayInputStream(keyStoreInfo.getData()),
                keyStoreInfo.getPassword().toCharArray());

        // An alias with no certificate gives null here, and the next line then throws
        // NullPointerException.
        Certificate cert = keyStore.getCertificate(certificateInfo.getAlias());
        PublicKey publicKey = cert.getPublicKey();

        byte[] encoded = publicKey.getEncoded();

        PemInfo pemInfo = new PemInfo("PUBLIC KEY", null, encoded);
        return PemUtil.encode(pemInfo);
    }

    /**
     * Retrieves the private key from the keystore.
     *
     * @param keyStoreInfo    The keystore information
     * @param certificateInfo The certificate information
     * @param keystorePassword The password for the keystore
     * @return The private key
     * @throws Exception if loading fails or password is incorrect
     */
    private static PrivateKey getPrivateKey(KeyStoreInfo keyStoreInfo,
                                           CertificateInfo certificateInfo,
                                           char[] keystorePassword) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(keyStoreInfo.getType());

        try {
            // A null store password is replaced by an empty array, so the load still gets a
            // non-null argument.
            keyStore.load(new ByteArrayInputStream(keyStoreInfo.getData()),
                    keystorePassword != null ? keystorePassword : new char[0]);
        } catch (IOException e) {
            // A wrong store password shows up as an IOException whose text varies by store type,
            // for example "Keystore was tampered with, or password was incorrect". Only these
            // keywords are mapped to InvalidKeystorePasswordException, and every other IOException
            // is rethrown as it is.
            String msg = e.getMessage() != null ? e.getMessage().toLowerCase() : "";
            if (msg.contains("password") || msg.contains("tampered") || msg.contains("incorrect")) {
                throw new InvalidKeystorePasswordException("Invalid keystore password");
            }
            throw e;
        }

        // A key password is always required, even for an entry that may have none.
        String certPassword = certificateInfo.getPassword();
        if (certPassword == null || certPassword.isEmpty()) {
            throw new Exception("Key password is required");
        }

        try {
            Key key = keyStore.getKey(certificateInfo.getAlias(), certPassword.toCharArray());
            // The instanceof test fails both for a missing alias (null) and for a non-private key
            // such as a secret key, and both give the same error.
            if (!(key instanceof PrivateKey)) {
                throw new Exception("No private key found for alias: " + certificateInfo.getAlias());
            }
            return (PrivateKey) key;
        } catch (UnrecoverableKeyException e) {
            throw new Exception("Incorrect private key password");
        }
    }

    /**
     * Exports the private key in encrypted PKCS#8 PEM format.
     *
     * @param privateKey The private key to export
     * @param password   The password to encrypt the private key
     * @return The encrypted private key in PEM format
     * @throws Exception if encryption fails
     */
    private static String exportEncryptedPKCS8(PrivateKey privateKey, char[] password) throws Exception {
        // BC is registered last, so that other lookups keep their providers; the encryptor asks
        // for it by name. Once registered, getProvider finds it, so this runs at most once per
        // process.
        Provider bcProvider = Security.getProvider("BC");
        if (bcProvider == null) {
            bcProvider = new org.bouncycastle.jce.provider.BouncyCastleProvider();
            Security.addProvider(bcProvider);
        }

        byte[] pkcs8Bytes = privateKey.getEncoded();
        org.bouncycastle.asn1.pkcs.PrivateKeyInfo privateKeyInfo =
                org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(pkcs8Bytes);

        org.bouncycastle.operator.OutputEncryptor encryptor;

        try {
            // Three schemes are tried in order: the PBES2 identifier built from its string, then
            // the library's PBES2 constant, then the PKCS#12 triple-DES scheme. Each attempt uses
            // a new SecureRandom for its salt.
            org.bouncycastle.asn1.ASN1ObjectIdentifier pbes2Oid =
                    new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.840.113549.1.5.13");

            encryptor = new org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder(pbes2Oid)
                    .setProvider("BC")
                    .setRandom(new SecureRandom())
                    .setPassword(password)
                    .build();
        } catch (Exception e1) {
            try {
                encryptor = new org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder(
                        org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.id_PBES2)
                        .setProvider("BC")
                        .setRandom(new SecureRandom())
                        .setPassword(password)
                        .build();
            } catch (Exception e2) {
                try {
                    encryptor = new org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder(
                            org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC)
                            .setProvider("BC")
                            .setRandom(new SecureRandom())
                            .setPassword(password)
                            .build();
                } catch (Exception e3) {
                    // All three failure messages are joined, with the last exception kept as the
                    // cause.
                    throw new Exception("Failed to create PKCS#8 encryptor. Errors: " +
                            e1.getMessage() + "; " + e2.getMessage() + "; " + e3.getMessage(), e3);
                }
            }
        }

        org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder builder =
                new org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder(privateKeyInfo);

        org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo encryptedInfo = builder.build(encryptor);

        java.io.StringWriter sw = new java.io.StringWriter();
        // The writer is buffered, so sw holds the full PEM text only after try-with-resources has
        // closed it.
        try (org.bouncycastle.openssl.jcajce.JcaPEMWriter pemWriter =
                     new org.bouncycastle.openssl.jcajce.JcaPEMWriter(sw)) {
            pemWriter.writeObject(encryptedInfo);
        }

        return sw.toString();
    }
}
