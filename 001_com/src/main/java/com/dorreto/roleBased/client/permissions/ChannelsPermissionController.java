/*
 * Applies the inherited view and edit checks to the "Channels" entry of the current user's
 * permission map.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

public class ChannelsPermissionController extends PermissionController {
    public ChannelsPermissionController(SecureAuthorizationController authController) {
        super(authController, "Channels");
    }
}
