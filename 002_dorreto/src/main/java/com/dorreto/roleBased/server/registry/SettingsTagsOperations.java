package com.dorreto.roleBased.server.registry;

/**
 * Registers RBAC operations for the Settings Tags screen (MC native).
 */
public final class SettingsTagsOperations {

    /**
     * Only the read maps to viewTags; the update requires manageTags.
     */
    public static void register(OperationPermissionRegistry registry) {
        registry.register("getChannelTags", Module.SETTINGS_TAGS, "viewTags", true);
        registry.register("updateChannelTags", Module.SETTINGS_TAGS, "manageTags", true);
    }
}
