package com.dorreto.roleBased.server.registry;

/**
 * Registers nothing. Dashboard entries come only from the servlet annotation scan.
 */
public final class DashboardOperations {
    public static void register(OperationPermissionRegistry r) {
        // No-op: because already covered by @SolvelixOperation

    }

}
