/*
 * Applies the inherited checks to the "Settings.Tags" key; a missing entry denies view and edit.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

public class TagsSettingsPermissionController extends PermissionController {
    public TagsSettingsPermissionController(SecureAuthorizationController authController) {
        super(authController, "Settings.Tags");
    }
}
