/*
 * Ties the inherited checks to the "Settings.Administrator" key, so viewing needs View or Editor
 * there and editing needs Editor.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

public class AdministratorSettingsPermissionController extends PermissionController {
    public AdministratorSettingsPermissionController(SecureAuthorizationController authController) {
        super(authController, "Settings.Administrator");
    }
}
