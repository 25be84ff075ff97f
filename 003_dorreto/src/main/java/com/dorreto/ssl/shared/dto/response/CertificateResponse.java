/*
 * Copies a CertificateInfo into a response body, taking every field except the key password, so
 * the password never appears in its JSON.
 */
package com.dorreto.ssl.shared.dto.response;

import com.dorreto.ssl.shared.model.CertificateInfo;

import java.util.Date;

/**
 * JSON shape of a certificate entry. The key password of the entry is left out. Dates are written
 * by JsonUtils as ISO-8601 text, e.g. "2025-08-06T00:00:00.000+00:00".
 */
public class CertificateResponse {
    private String alias;
    private String subject;
    private String issuer;
    private Date validDate;
    private Date expiredDate;
    private String keyAlgorithm;
    private String keySize;
    private String signatureAlgorithm;
    /**
     * Never null when built from a CertificateInfo; an entry without SANs becomes an empty array.
     */
    private String[] sans;

    /**
     * Leaves every field null, and the class has no setters.
     */
    public CertificateResponse() {
    }

    public CertificateResponse(CertificateInfo info) {
        this.alias = info.getAlias();
        this.subject = info.getSubject();
        this.issuer = info.getIssuer();
        // These are the same Date instances the CertificateInfo holds, not copies.
        this.validDate = info.getValidDate();
        this.expiredDate = info.getExpiredDate();
        this.keyAlgorithm = info.getKeyAlgorithm();
        this.keySize = info.getKeySize();
        this.signatureAlgorithm = info.getSignatureAlgorithm();
        this.sans = info.getSans() != null ? info.getSans() : new String[0];
    }

    public String getAlias() { return alias; }
    public String getSubject() { return subject; }
    public String getIssuer() { return issuer; }
    public Date getValidDate() { return validDate; }
    public Date getExpiredDate() { return expiredDate; }
    public String getKeyAlgorithm() { return keyAlgorithm; }
    public String getKeySize() { return keySize; }
    public String getSignatureAlgorithm() { return signatureAlgorithm; }
    public String[] getSans() { return sans; }
}
