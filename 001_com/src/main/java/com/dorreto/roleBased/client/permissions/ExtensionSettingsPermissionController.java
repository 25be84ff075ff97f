/*
 * Answers view and edit questions for the "Settings" group and for any named child under it,
 * building keys of the form "Settings.<child>" and reading the current user's permission map on
 * each call. Child checks use private copies of the base level rules that take the full key
 * instead of the fixed group.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

import java.util.Collections;
import java.util.List;

public class ExtensionSettingsPermissionController extends PermissionController {
    private final List<String> extensionSettingsChildren;

    public ExtensionSettingsPermissionController(SecureAuthorizationController authController, List<String> extensionSettingsChildren) {
        super(authController, "Settings");
        // A null list is replaced with an empty one so the field is never null.
        this.extensionSettingsChildren = extensionSettingsChildren != null ? extensionSettingsChildren : Collections.emptyList();
    }

    @Override
    public boolean canView() {
        return super.canView();
    }

    @Override
    public boolean canEdit() {
        return super.canEdit();
    }

    public boolean canViewChild(String childGroup) {
        // For example canViewChild("Tags") looks up "Settings.Tags" and is true for View or
        // Editor.
        return hasMinimumPermission("Settings." + childGroup, PermissionConstants.VIEW);
    }

    public boolean canEditChild(String childGroup) {
        // Editing requires exactly Editor; a missing key counts as No Permission.
        return hasPermission("Settings." + childGroup, PermissionConstants.EDITOR);
    }

    private boolean hasPermission(String fullGroup, String requiredLevel) {
        String actualLevel = getPermissions().getOrDefault(fullGroup, PermissionConstants.NO_PERMISSION);
        return actualLevel.equals(requiredLevel);
    }

    private boolean hasMinimumPermission(String fullGroup, String minimumLevel) {
        String actualLevel = getPermissions().getOrDefault(fullGroup, PermissionConstants.NO_PERMISSION);
        switch (minimumLevel) {
            case PermissionConstants.EDITOR:
                return actualLevel.equals(PermissionConstants.EDITOR);
            case PermissionConstants.VIEW:
                return actualLevel.equals(PermissionConstants.VIEW) || actualLevel.equals(PermissionConstants.EDITOR);
            case PermissionConstants.NO_PERMISSION:
                return true;
            default:
                return false;
        }
    }
}
