package com.dorreto.ssl.client.importer;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** A private key read from a file with its certificate chain, the key's own certificate first. */
public class ImportItem {

    private final PrivateKey privateKey;
    private final X509Certificate[] certificates;

    public ImportItem(PrivateKey privateKey, X509Certificate[] certificates) {
        this.privateKey = privateKey;
        this.certificates = certificates;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate[] getCertificates() {
        return certificates;
    }

    /** The subject of the key's certificate, as the selection list shows it. */
    @Override
    public String toString() {
        return certificates[0].getSubjectX500Principal().getName();
    }
}
