/*
 * Decides whether the Settings area is visible by scanning built-in and extension child groups,
 * while editing still uses the inherited check on the plain "Settings" key.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SettingsPermissionController extends PermissionController {

	public SettingsPermissionController(SecureAuthorizationController authController) {
            super(authController, "Settings");
        }

	@Override
	public boolean canView() {
            Map<String, String> permissions = getPermissions();
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and would
            // reject addAll.
            List<String> settingsChildGroups = new ArrayList<>(Arrays.asList(PermissionConstants.SETTINGS_CHILD_GROUPS));
            // Fetched on every call; a null result just leaves the built-in children.
            List<String> extensionSettingsChildren = authController.fetchExtensionSettingsChildren();
            if (extensionSettingsChildren != null) {
                settingsChildGroups.addAll(extensionSettingsChildren);
            }
            for (String child : settingsChildGroups) {
                String childKey = "Settings." + child;
                String childPermission = permissions.getOrDefault(childKey, PermissionConstants.NO_PERMISSION);
                // Any value other than No Permission counts, e.g. {"Settings.Tags":"View"} gives
                // true, while an empty map gives false.
                if (!childPermission.equals(PermissionConstants.NO_PERMISSION)) {
                    return true;
                }
            }
            return false; // No permissions for any child
        }
}
