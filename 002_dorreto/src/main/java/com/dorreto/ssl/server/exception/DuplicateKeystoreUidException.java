/*
 * Checked exception thrown when a new store's uid is already taken.
 */
package com.dorreto.ssl.server.exception;

public class DuplicateKeystoreUidException extends Exception {
    public DuplicateKeystoreUidException(String message) {
        super(message);
    }
}
