/*
 * Lists the modules that operations can be assigned to, each with a permission key; keys for
 * settings pages carry a "Settings." prefix, as in Settings.Data Pruner.
 */
package com.dorreto.roleBased.server.registry;

public enum Module {
    // Solvelix built-in modules
    DASHBOARD("Dashboard"),
    CHANNELS("Channels"),
    MESSAGES("Messages"),
    USERS("Users"),
    ALERTS("Alerts"),
    EVENTS("Events"),
    EXTENSIONS("Extensions"),
    SETTINGS_SERVER("Settings.Server"),
    SETTINGS_ADMINISTRATOR("Settings.Administrator"),
    SETTINGS_TAGS("Settings.Tags"),
    SETTINGS_CONFIGURATION_MAP("Settings.Configuration Map"),
    SETTINGS_DATABASE_TASKS("Settings.Database Tasks"),
    SETTINGS_RESOURCES("Settings.Resources"),

    // Solvelix extension modules
    DATA_PRUNER_PLUGIN("Settings.Data Pruner"),
    SSL_SETTINGS_PLUGIN("Settings.Certificate Manager"),
    SIEM_PLUGIN("Settings.SIEM"),
    LOOKUP_MANAGER("Lookup Manager");


    /**
     * Holds the given text verbatim, including spaces, as in Lookup Manager.
     */
    private final String permissionKey;

    private Module(String permissionKey) {
        this.permissionKey = permissionKey;
    }

    public String getPermissionKey() {
        return permissionKey;
    }
}
