/*
 * Applies the inherited view and edit checks to the "Users" entry of the current user's permission
 * map.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

public class UsersPermissionController extends PermissionController {
    public UsersPermissionController(SecureAuthorizationController authController) {
        super(authController, "Users");
    }
}
