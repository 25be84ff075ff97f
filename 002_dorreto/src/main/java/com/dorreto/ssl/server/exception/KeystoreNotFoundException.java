/*
 * Checked exception thrown when no store exists under a uid.
 */
package com.dorreto.ssl.server.exception;

public class KeystoreNotFoundException extends Exception {
    public KeystoreNotFoundException(String message) {
        super(message);
    }
}
