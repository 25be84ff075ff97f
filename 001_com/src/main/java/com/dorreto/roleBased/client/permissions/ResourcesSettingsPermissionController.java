/*
 * Ties the inherited checks to the "Settings.Resources" key, so viewing needs View or Editor and
 * editing needs Editor.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

public class ResourcesSettingsPermissionController extends PermissionController {
    public ResourcesSettingsPermissionController(SecureAuthorizationController authController) {
        super(authController, "Settings.Resources");
    }
}
