/*
 * Checked exception that only passes a message to its Exception superclass.
 */
package com.dorreto.ssl.server.exception;

public class InvalidKeystorePasswordException extends Exception {
    public InvalidKeystorePasswordException(String message) {
        super(message);
    }
}
