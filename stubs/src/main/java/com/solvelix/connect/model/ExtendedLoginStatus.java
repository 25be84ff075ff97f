// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.model;

/** A login status that names the client plug-in class that must finish the login. */
public class ExtendedLoginStatus extends LoginStatus {
    private final String clientPluginClass;

    public ExtendedLoginStatus(Status status, String message, String updatedUsername, String clientPluginClass) {
        super(status, message);
        this.clientPluginClass = clientPluginClass;
    }

    public String getClientPluginClass() {
        return clientPluginClass;
    }
}
