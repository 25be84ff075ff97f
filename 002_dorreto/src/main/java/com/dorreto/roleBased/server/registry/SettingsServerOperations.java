/*
 * Registers six Settings Server operations under the SETTINGS_SERVER module, each with its own
 * permission name rather than a shared View/Editor pair, and every call passes true as the last
 * argument.
 */
package com.dorreto.roleBased.server.registry;

/**
 * Registers RBAC operations for the Settings Server screen (MC native).
 */
public final class SettingsServerOperations {

    public static void register(OperationPermissionRegistry registry) {
        registry.register("getServerSettings", Module.SETTINGS_SERVER, "viewServerSettings", true);
        registry.register("setServerSettings", Module.SETTINGS_SERVER, "editServerSettings", true);
        registry.register("sendTestEmail", Module.SETTINGS_SERVER, "sendTestEmail", true);

        // Operation and permission names differ from here on, for example getServerConfiguration
        // needs backupServerConfiguration.
        registry.register("getServerConfiguration", Module.SETTINGS_SERVER, "backupServerConfiguration", true);
        registry.register("setServerConfiguration", Module.SETTINGS_SERVER, "restoreServerConfiguration", true);
        registry.register("clearAllStatistics", Module.SETTINGS_SERVER, "clearLifetimeStats", true);
    }
}
