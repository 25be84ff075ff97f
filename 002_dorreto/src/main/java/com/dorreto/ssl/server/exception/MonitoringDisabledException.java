package com.dorreto.ssl.server.exception;

/** A certificate check was asked for while certificate monitoring is switched off. */
public class MonitoringDisabledException extends Exception {
    public MonitoringDisabledException(String message) {
        super(message);
    }
}
