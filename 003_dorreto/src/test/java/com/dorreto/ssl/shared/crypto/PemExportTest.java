package com.dorreto.ssl.shared.crypto;

import com.dorreto.ssl.shared.crypto.privatekey.OpenSslPvkUtil;
import com.dorreto.ssl.shared.crypto.x509.X509CertUtil;
import com.dorreto.ssl.shared.utilities.pem.PemInfo;
import com.dorreto.ssl.shared.utilities.pem.PemUtil;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** PEM text as the server exports it must read back to the same certificates and key. */
class PemExportTest {

    private static KeyPair keyPair;

    @BeforeAll
    static void generateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
    }

    private static X509Certificate certificate(String subject, String issuer) throws Exception {
        Date now = new Date();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name(issuer), BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + 86_400_000L),
                new X500Name(subject), keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    private static PrivateKey readKey(String pem) throws Exception {
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            Object parsed = parser.readObject();
            PrivateKeyInfo info = parsed instanceof PEMKeyPair ? ((PEMKeyPair) parsed).getPrivateKeyInfo() : (PrivateKeyInfo) parsed;
            return new JcaPEMKeyConverter().getPrivateKey(info);
        }
    }

    @Test
    void chainPemReadsBackInOrder() throws Exception {
        X509Certificate[] chain = {certificate("CN=leaf", "CN=ca"), certificate("CN=ca", "CN=ca")};
        // Joined as KeyStoreExporter.exportCertificateChainPem does.
        String pem = (X509CertUtil.getCertEncodedX509Pem(chain[0]) + "\n" + X509CertUtil.getCertEncodedX509Pem(chain[1]) + "\n").trim();

        assertTrue(pem.contains("-----END CERTIFICATE-----\n-----BEGIN CERTIFICATE-----"));
        assertArrayEquals(chain, X509CertUtil.loadCertificates(pem.getBytes()));
    }

    @Test
    void pkcs1PemReadsBackAsSameKey() throws Exception {
        String pem = PemUtil.encode(new PemInfo("RSA PRIVATE KEY", null, OpenSslPvkUtil.get(keyPair.getPrivate())));

        assertTrue(pem.startsWith("-----BEGIN RSA PRIVATE KEY-----"));
        assertArrayEquals(keyPair.getPrivate().getEncoded(), readKey(pem).getEncoded());
    }

    @Test
    void pkcs8PemReadsBackAsSameKey() throws Exception {
        String pem = PemUtil.encode(new PemInfo("PRIVATE KEY", null, keyPair.getPrivate().getEncoded()));

        assertArrayEquals(keyPair.getPrivate().getEncoded(), readKey(pem).getEncoded());
    }
}
