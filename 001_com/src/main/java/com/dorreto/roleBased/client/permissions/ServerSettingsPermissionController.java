/*
 * Applies the inherited checks to the "Settings.Server" key; a missing entry denies view and edit.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

public class ServerSettingsPermissionController extends PermissionController {
    public ServerSettingsPermissionController(SecureAuthorizationController authController) {
        super(authController, "Settings.Server");
    }
}
