/*
 * Builds the operation permission registry once and publishes it through a volatile field;
 * getRegistry returns null until init completes.
 */
package com.dorreto.roleBased.server.registry;

public final class RbacRegistryProvider {

    private static volatile OperationPermissionRegistry registry;

    private RbacRegistryProvider() {
    }

    public static synchronized void init() {
        if (registry != null) {
            return;
        }

        OperationPermissionRegistry reg = new DefaultOperationPermissionRegistry();
        OperationPermissionRegistryInitializer initializer =
                new OperationPermissionRegistryInitializer(reg);

        initializer.init();
        // Assigned only after initializer.init finishes, so readers never see a half-filled
        // registry, and an exception leaves the field null for a later init call.
        registry = reg; // volatile write
    }

    public static OperationPermissionRegistry getRegistry() {
        return registry; // volatile read
    }
}
