/*
 * Applies the inherited view and edit checks to the "Alerts" entry of the current user's
 * permission map.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

public class AlertsPermissionController extends PermissionController {
    public AlertsPermissionController(SecureAuthorizationController authController) {
        super(authController, "Alerts");
    }
}
