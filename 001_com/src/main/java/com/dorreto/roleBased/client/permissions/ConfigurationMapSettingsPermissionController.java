/*
 * Ties the inherited checks to the "Settings.Configuration Map" key, so viewing needs View or
 * Editor and editing needs Editor.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

public class ConfigurationMapSettingsPermissionController extends PermissionController {
    public ConfigurationMapSettingsPermissionController(SecureAuthorizationController authController) {
        super(authController, "Settings.Configuration Map");
    }
}
