/*
 * Checked exception thrown when an alias is already used in a store.
 */
package com.dorreto.ssl.server.exception;

public class DuplicateCertificateAliasException extends Exception {
    public DuplicateCertificateAliasException(String message) {
        super(message);
    }
}
