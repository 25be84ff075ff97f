package com.dorreto.roleBased.server.registry;

/**
 * Registers RBAC operations for the Settings Administrator screen (MC native).
 */
public final class SettingsAdministratorOperations {

    /**
     * The Administrator module registers no operations.
     */
    public static void register(OperationPermissionRegistry registry) {
        // Intentionally empty.
    }
}
