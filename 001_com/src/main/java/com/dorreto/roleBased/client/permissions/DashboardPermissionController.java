/*
 * Applies the inherited view and edit checks to the "Dashboard" key; a missing entry denies both.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

public class DashboardPermissionController extends PermissionController {
    public DashboardPermissionController(SecureAuthorizationController authController) {
        super(authController, "Dashboard");
    }
}
