/*
 * Ties the inherited checks to the "Settings.Database Tasks" key, so viewing needs View or Editor
 * and editing needs Editor.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

public class DatabaseTasksSettingsPermissionController extends PermissionController {
    public DatabaseTasksSettingsPermissionController(SecureAuthorizationController authController) {
        super(authController, "Settings.Database Tasks");
    }
}
