/*
 * Holds the group names, Settings child names and level strings shared by the permission
 * controllers; level strings must match the permission map values exactly because every check
 * compares with equals.
 */
package com.dorreto.roleBased.client.permissions;

public final class PermissionConstants {
    public static final String[] PERMISSION_GROUPS = {
            "Dashboard", "Messages", "Channels", "Users", "Settings", "Alerts", "Events", "Extensions", "Lookup Manager"
        };

        /**
         * Each name is placed after "Settings." to form a permission key.
         */
        public static final String[] SETTINGS_CHILD_GROUPS = {
            "Server", "Administrator", "Tags", "Configuration Map", "Database Tasks", "Resources"
        };

        /**
         * Listed from lowest to highest access.
         */
        public static final String[] PERMISSION_LEVELS = {
            "No Permission", "View", "Editor"
        };

        public static final String NO_PERMISSION = "No Permission";
        public static final String VIEW = "View";
        public static final String EDITOR = "Editor";
        public static final String PERMISSION_DEFAULT = EDITOR;

        private PermissionConstants() {
            // Prevent instantiation
        }

}
