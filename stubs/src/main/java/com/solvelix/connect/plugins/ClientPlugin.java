// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.plugins;

/** A plug-in of the administrator client, built with the name from its descriptor. */
public abstract class ClientPlugin {
    private final String name;

    public ClientPlugin(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract String getPluginPointName();

    public void start() {
    }

    public void stop() {
    }

    public void reset() {
    }
}
