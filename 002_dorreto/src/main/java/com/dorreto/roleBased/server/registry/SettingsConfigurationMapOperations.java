package com.dorreto.roleBased.server.registry;

/**
 * Registers RBAC operations for the Settings Configuration Map screen (MC native).
 */
public final class SettingsConfigurationMapOperations {

    /**
     * Permission names here are literal strings specific to each operation, not shared View/Editor
     * constants.
     */
    public static void register(OperationPermissionRegistry registry) {
        registry.register("getConfigurationMap", Module.SETTINGS_CONFIGURATION_MAP, "viewConfigurationMap", true);
        registry.register("setConfigurationMap", Module.SETTINGS_CONFIGURATION_MAP, "editConfigurationMap", true);
    }
}
