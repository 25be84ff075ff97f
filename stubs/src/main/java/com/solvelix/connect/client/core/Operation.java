// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core;

/** A servlet operation as the authorization controller is asked about it. */
public class Operation {
    public enum ExecuteType {
        SYNC, ASYNC
    }

    private final String name;

    public Operation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
