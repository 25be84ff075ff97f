/*
 * Registers 19 SIEM Plugin operation names under the SIEM_PLUGIN module, covering the global
 * config, enable and disable, connection tests, statistics, backup and restore, the SSL trusted
 * store lookup and per-server create, read, update and delete. The static register method gives 7
 * of them the View permission and 12 of them Editor, and each call passes true as the last
 * argument.
 */
package com.dorreto.roleBased.server.registry;

/**
 * Registers RBAC operations for the SIEM Plugin.
 */
public final class SiemPluginOperations {

    /**
     * These hold the same strings as the SSL Settings Plugin constants but are separate fields, so
     * changing one class leaves the other's permission names as they are.
     */
    public static final String PERMISSION_VIEW = "View";
    public static final String PERMISSION_EDITOR = "Editor";

    public static void register(OperationPermissionRegistry registry) {
        // Config operations
        registry.register("getSiemConfig", Module.SIEM_PLUGIN, PERMISSION_VIEW, true);
        registry.register("setSiemConfig", Module.SIEM_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("resetSiemConfig", Module.SIEM_PLUGIN, PERMISSION_EDITOR, true);

        // Enable/disable
        registry.register("enableSiem", Module.SIEM_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("disableSiem", Module.SIEM_PLUGIN, PERMISSION_EDITOR, true);

        // Connection testing
        registry.register("testSiemConnection", Module.SIEM_PLUGIN, PERMISSION_VIEW, true);
        // Like testSiemConnection above, sending a test alert needs only View.
        registry.register("testSiemAlert", Module.SIEM_PLUGIN, PERMISSION_VIEW, true);

        // Statistics
        registry.register("getSiemStatistics", Module.SIEM_PLUGIN, PERMISSION_VIEW, true);
        // Clearing statistics needs Editor, while reading them needs only View.
        registry.register("clearSiemStatistics", Module.SIEM_PLUGIN, PERMISSION_EDITOR, true);

        // Backup/Restore
        registry.register("backupSiemConfig", Module.SIEM_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("restoreSiemConfig", Module.SIEM_PLUGIN, PERMISSION_EDITOR, true);

        // SSL trusted stores
        registry.register("getSslTrustedStores", Module.SIEM_PLUGIN, PERMISSION_VIEW, true);

        // SIEM Server CRUD
        registry.register("getSiemServers", Module.SIEM_PLUGIN, PERMISSION_VIEW, true);
        registry.register("getSiemServer", Module.SIEM_PLUGIN, PERMISSION_VIEW, true);
        // Every server change, including enable and disable, needs Editor, and only the two
        // lookups above need View.
        registry.register("createSiemServer", Module.SIEM_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("updateSiemServer", Module.SIEM_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("deleteSiemServer", Module.SIEM_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("enableSiemServer", Module.SIEM_PLUGIN, PERMISSION_EDITOR, true);
        registry.register("disableSiemServer", Module.SIEM_PLUGIN, PERMISSION_EDITOR, true);
    }
}
