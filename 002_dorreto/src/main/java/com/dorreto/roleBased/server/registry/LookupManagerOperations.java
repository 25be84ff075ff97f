/*
 * Maps every lookup manager operation to one of two permission names in the Lookup Manager module,
 * with overwrite set so that these entries replace any earlier ones.
 */
package com.dorreto.roleBased.server.registry;

public final class LookupManagerOperations {

    public static final String PERMISSION_VIEW   = "View";
    public static final String PERMISSION_EDITOR = "Editor";

    private static final Module MODULE = Module.LOOKUP_MANAGER;

    public static void register(OperationPermissionRegistry r) {

        // Creating, updating and deleting groups needs Editor; reading groups by listing, id or
        // name needs View.
        r.register("createGroup", MODULE, PERMISSION_EDITOR, true);
        r.register("getAllGroups", MODULE, PERMISSION_VIEW, true);
        r.register("updateGroup", MODULE, PERMISSION_EDITOR, true);
        r.register("getGroupById", MODULE, PERMISSION_VIEW, true);
        r.register("getGroupByName", MODULE, PERMISSION_VIEW, true);
        r.register("deleteGroup", MODULE, PERMISSION_EDITOR, true);

        // Value reads, searches and batch reads need View; set, delete and import need Editor.
        r.register("getAllValues", MODULE, PERMISSION_VIEW, true);
        r.register("getValue", MODULE, PERMISSION_VIEW, true);
        r.register("setValue", MODULE, PERMISSION_EDITOR, true);
        r.register("deleteValue", MODULE, PERMISSION_EDITOR, true);
        r.register("searchValues", MODULE, PERMISSION_VIEW, true);
        r.register("searchValuesAdvanced", MODULE, PERMISSION_VIEW, true);
        r.register("importValues", MODULE, PERMISSION_EDITOR, true);
        r.register("batchGetValues", MODULE, PERMISSION_VIEW, true);

        // Export and statistics reads need View; importing a group and resetting its statistics
        // change state and need Editor.
        r.register("exportGroup", MODULE, PERMISSION_VIEW, true);
        r.register("exportGroupPaged", MODULE, PERMISSION_VIEW, true);
        r.register("importGroup", MODULE, PERMISSION_EDITOR, true);
        r.register("getGroupStatistics", MODULE, PERMISSION_VIEW, true);
        r.register("resetGroupStatistics", MODULE, PERMISSION_EDITOR, true);

        // Audit entries are read-only and need View.
        r.register("getGroupAuditEntries", MODULE, PERMISSION_VIEW, true);
        r.register("searchGroupAuditEntries", MODULE, PERMISSION_VIEW, true);

        // Clearing caches needs Editor.
        r.register("clearGroupCache", MODULE, PERMISSION_EDITOR, true);
        r.register("clearAllCaches", MODULE, PERMISSION_EDITOR, true);

    }

}
