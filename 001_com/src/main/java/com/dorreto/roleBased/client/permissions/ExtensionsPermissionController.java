/*
 * Applies the inherited view and edit checks to the "Extensions" key; a missing entry denies both.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

public class ExtensionsPermissionController extends PermissionController {
    public ExtensionsPermissionController(SecureAuthorizationController authController) {
        super(authController, "Extensions");
    }
}
