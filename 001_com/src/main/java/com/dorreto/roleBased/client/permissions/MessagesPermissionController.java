/*
 * Applies the inherited view and edit checks to the "Messages" entry of the current user's
 * permission map.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

public class MessagesPermissionController extends PermissionController {
    public MessagesPermissionController(SecureAuthorizationController authController) {
        super(authController, "Messages");
    }
}
