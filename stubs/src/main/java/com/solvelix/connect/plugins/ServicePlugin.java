// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.plugins;

import com.solvelix.connect.model.ExtensionPermission;

import java.util.Properties;

/** A server plug-in: the host calls init with its stored properties, then start. */
public interface ServicePlugin {
    String getPluginPointName();

    void start();

    void stop();

    void init(Properties properties);

    void update(Properties properties);

    Properties getDefaultProperties();

    ExtensionPermission[] getExtensionPermissions();
}
