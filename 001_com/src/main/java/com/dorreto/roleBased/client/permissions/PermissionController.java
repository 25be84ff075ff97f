/*
 * Base for per-group access checks: each subclass fixes a group key, and every check fetches the
 * current user's group-to-level map from the authorization controller afresh, treating a missing
 * key as No Permission. Viewing accepts View or Editor; editing accepts only Editor.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

import java.util.Map;

public abstract class PermissionController {
    protected final SecureAuthorizationController authController;
    protected final String permissionGroup;

    public PermissionController(SecureAuthorizationController authController, String permissionGroup) {
        this.authController = authController;
        this.permissionGroup = permissionGroup;
    }

    public boolean canView() {
        return hasMinimumPermission(PermissionConstants.VIEW);
    }

    public boolean canEdit() {
        return hasPermission(PermissionConstants.EDITOR);
    }

    protected boolean hasPermission(String requiredLevel) {
        Map<String, String> permissions = getPermissions();
        String actualLevel = permissions.getOrDefault(permissionGroup, PermissionConstants.NO_PERMISSION);
        // Exact match, so asking for View fails for a user who holds Editor; hasMinimumPermission
        // gives the ranked check.
        return actualLevel.equals(requiredLevel);
    }

    protected boolean hasMinimumPermission(String minimumLevel) {
        Map<String, String> permissions = getPermissions();
        String actualLevel = permissions.getOrDefault(permissionGroup, PermissionConstants.NO_PERMISSION);
        // An unrecognised level in the map fails the View and Editor cases; an unrecognised
        // minimumLevel always returns false, and No Permission always returns true.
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

    protected Map<String, String> getPermissions() {
        return authController.getCurrentUserPermissions();
    }
}
