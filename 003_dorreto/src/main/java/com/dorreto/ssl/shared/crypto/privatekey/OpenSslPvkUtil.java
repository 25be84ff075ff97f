package com.dorreto.ssl.shared.crypto.privatekey;

import java.io.IOException;
import java.security.PrivateKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

/**
 * The traditional OpenSSL private key encoding (PKCS#1 RSAPrivateKey for an RSA key), the
 * content of a "RSA PRIVATE KEY" PEM block.
 */
public final class OpenSslPvkUtil {

    private OpenSslPvkUtil() {
    }

    /** DER of the key structure inside the key's PKCS#8 encoding. */
    public static byte[] get(PrivateKey privateKey) throws IOException {
        return PrivateKeyInfo.getInstance(privateKey.getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
    }
}
