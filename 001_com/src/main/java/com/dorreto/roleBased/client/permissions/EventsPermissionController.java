/*
 * Applies the inherited view and edit checks to the "Events" entry of the current user's
 * permission map.
 */
package com.dorreto.roleBased.client.permissions;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

public class EventsPermissionController extends PermissionController {
    public EventsPermissionController(SecureAuthorizationController authController) {
        super(authController, "Events");
    }
}
