/*
 * Holds one certificate entry's details as unchangeable references. CertificateResponse reads them
 * to build a response body, and the monitoring snapshot measures days remaining and status against
 * expiredDate.
 */
package com.dorreto.ssl.shared.model;

import java.util.Date;

/**
 * A certificate entry of a key store or trusted store. The password is the entry's key password
 * and is never sent back in a response.
 */
public class CertificateInfo {
    private final String alias;
    private final String subject;
    private final String issuer;
    private final Date validDate;
    private final Date expiredDate;
    private final String keyAlgorithm;
    private final String keySize;
    private final String signatureAlgorithm;
    /**
     * Null is allowed, as the controller test passes it; CertificateResponse never copies it.
     */
    private final String password;
    private final String[] sans;

    /**
     * Arguments are stored as given: the Date objects and the sans array are not copied, so a
     * caller that changes them later changes this entry too. sans may be null.
     */
    public CertificateInfo(String alias, String subject, String issuer, Date validDate, Date expiredDate,
                           String keyAlgorithm, String keySize, String signatureAlgorithm, String password, String[] sans) {
        this.alias = alias;
        this.subject = subject;
        this.issuer = issuer;
        this.validDate = validDate;
        this.expiredDate = expiredDate;
        this.keyAlgorithm = keyAlgorithm;
        this.keySize = keySize;
        this.signatureAlgorithm = signatureAlgorithm;
        this.password = password;
        this.sans = sans;
    }

    public String getAlias() { return alias; }
    public String getSubject() { return subject; }
    public String getIssuer() { return issuer; }
    public Date getValidDate() { return validDate; }
    public Date getExpiredDate() { return expiredDate; }
    public String getKeyAlgorithm() { return keyAlgorithm; }
    public String getKeySize() { return keySize; }
    public String getSignatureAlgorithm() { return signatureAlgorithm; }
    public String getPassword() { return password; }
    /**
     * Returns the stored array itself, which may be null.
     */
    public String[] getSans() { return sans; }
}
