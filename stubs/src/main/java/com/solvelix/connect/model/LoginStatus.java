// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.model;

public class LoginStatus {
    public enum Status {
        SUCCESS, SUCCESS_GRACE_PERIOD, FAIL
    }

    private final Status status;
    private final String message;

    public LoginStatus(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
