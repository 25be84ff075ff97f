/*
 * Registers the data pruner status, start and stop operations under the Data Pruner module and
 * overwrites earlier entries; start and stop share one permission name.
 */
package com.dorreto.roleBased.server.registry;

public final class DataPrunerPluginOperations {

    public static final String PERMISSION_VIEW = "View Settings";
    public static final String PERMISSION_SAVE = "Save Settings";
    public static final String PERMISSION_START_STOP = "Start / Stop";

    public static void register(OperationPermissionRegistry r) {
        r.register("getDataPrunerStatusMap", Module.DATA_PRUNER_PLUGIN, PERMISSION_VIEW, true);
        r.register("startDataPruner", Module.DATA_PRUNER_PLUGIN, PERMISSION_START_STOP, true);
        r.register("stopDataPruner", Module.DATA_PRUNER_PLUGIN, PERMISSION_START_STOP, true);
    }

}
