package com.dorreto.roleBased.server.registry;

/**
 * Registers RBAC operations for the Settings Resources screen (MC native).
 */
public final class SettingsResourcesOperations {

    public static void register(OperationPermissionRegistry registry) {
        registry.register("getResources", Module.SETTINGS_RESOURCES, "viewResources", true);
        registry.register("setResources", Module.SETTINGS_RESOURCES, "editResources", true);
        // The operation name is singular and the permission name is plural. Both strings must
        // match their counterparts exactly.
        registry.register("reloadResource", Module.SETTINGS_RESOURCES, "reloadResources", true);
    }
}
