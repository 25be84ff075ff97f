package com.dorreto.ssl.shared.crypto.x509;

import com.dorreto.ssl.shared.utilities.pem.PemInfo;
import com.dorreto.ssl.shared.utilities.pem.PemUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class X509CertUtil {

    private X509CertUtil() {
    }

    /**
     * Reads every certificate in the bytes, PEM blocks one after another or DER, in their order.
     * Bytes without certificates give an empty array.
     */
    public static X509Certificate[] loadCertificates(byte[] certsBytes) throws CertificateException {
        return CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(certsBytes))
                .toArray(new X509Certificate[0]);
    }

    /** The certificate as one PEM block, without a line break after the END line. */
    public static String getCertEncodedX509Pem(X509Certificate cert) throws CertificateException, IOException {
        return PemUtil.encode(new PemInfo("CERTIFICATE", null, cert.getEncoded())).trim();
    }
}
