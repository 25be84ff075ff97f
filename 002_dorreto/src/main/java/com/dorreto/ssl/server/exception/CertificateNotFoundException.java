/*
 * Checked exception thrown when an alias has no matching entry.
 */
package com.dorreto.ssl.server.exception;

public class CertificateNotFoundException extends Exception {
    public CertificateNotFoundException(String message) {
        super(message);
    }
}
