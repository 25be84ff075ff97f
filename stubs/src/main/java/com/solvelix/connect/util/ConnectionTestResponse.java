// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.util;

public class ConnectionTestResponse {
    public enum Type {
        SUCCESS, FAILURE
    }

    private Type type;
    private String message;

    public ConnectionTestResponse(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
