/*
 * Tests the permission controllers against a map the test fills. The anonymous
 * SecureAuthorizationController returns the same mutable map on every call, so each put changes
 * what the controllers see next without rebuilding them. Levels rank No Permission below View
 * below Editor, and an absent key counts as no access. Settings access follows keys prefixed with
 * Settings., one for each child.
 */
package com.dorreto.roleBased.client.permissions;

import static org.junit.jupiter.api.Assertions.*;

import com.solvelix.connect.plugins.auth.client.SecureAuthorizationController;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PermissionControllerTest {
    private final Map<String, String> permissions = new HashMap<>();
    private final SecureAuthorizationController auth = new SecureAuthorizationController() {
        @Override
        public Map<String, String> getCurrentUserPermissions() {
            return permissions;
        }
    };

    @Test
    void levelsOrderAsNoPermissionViewEditor() {
        PermissionController channels = new ChannelsPermissionController(auth);
        assertFalse(channels.canView(), "absent");
        permissions.put("Channels", "No Permission");
        assertFalse(channels.canView());
        permissions.put("Channels", "View");
        assertTrue(channels.canView());
        assertFalse(channels.canEdit());
        permissions.put("Channels", "Editor");
        assertTrue(channels.canView());
        assertTrue(channels.canEdit());
    }

    @Test
    void settingsAreViewableThroughAnyChildAndChildrenByTheirOwnKey() {
        // The null second argument suffices for child checks by key.
        ExtensionSettingsPermissionController children = new ExtensionSettingsPermissionController(auth, null);
        // With no Settings. child key, Settings is not viewable; one child at View is enough to
        // make it viewable.
        assertFalse(new SettingsPermissionController(auth).canView());
        permissions.put("Settings.Tags", "View");
        assertTrue(new SettingsPermissionController(auth).canView());
        assertTrue(children.canViewChild("Tags"));
        assertFalse(children.canEditChild("Tags"));
        assertFalse(children.canViewChild("Server"));
    }
}
