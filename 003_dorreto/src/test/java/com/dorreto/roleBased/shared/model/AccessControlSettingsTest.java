/*
 * Checks that the access-control settings and the settings view keep their data through a
 * Properties round trip. Each test builds an object, writes it with toProperties, reads that into
 * a new instance with fromProperties and compares the values that come back.
 */
package com.dorreto.roleBased.shared.model;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccessControlSettingsTest {

    @Test
    void settingsSurviveProperties() {
        Role role = new Role("Auditors");
        role.setPermission("Messages", "View");
        AccessControlSettings settings = new AccessControlSettings();
        settings.setRoles(List.of(role));
        // User 8 has a null role id and MFA off, so the round trip is checked for a missing value
        // as well as for a filled one.
        settings.setAssignments(Map.of(
                7, new UserAssignment(7, role.getId().toString(), true),
                8, new UserAssignment(8, null, false)));

        AccessControlSettings back = new AccessControlSettings();
        // fromProperties runs on a fresh instance, so every asserted value can only come from the
        // Properties that toProperties wrote.
        back.fromProperties(settings.toProperties());

        // The list comparison depends on how Role defines equals, so the permission is also read
        // back on its own.
        assertEquals(List.of(role), back.getRoles());
        assertEquals("View", back.getRoles().get(0).getPermission("Messages"));
        assertEquals(role.getId().toString(), back.getAssignments().get(7).getRoleId());
        assertTrue(back.getAssignments().get(7).isMfaEnabled());
        assertNull(back.getAssignments().get(8).getRoleId());
        assertFalse(back.getAssignments().get(8).isMfaEnabled());
    }

    @Test
    void viewUsersSurviveProperties() {
        AccessControlSettingsView view = new AccessControlSettingsView();
        // The role id here is an empty string, not null, and MFA is on.
        view.setUsers(List.of(new UserView(3, "ann", "Ann", "Lee", "ann@example.org", "", true)));

        AccessControlSettingsView back = new AccessControlSettingsView();
        back.fromProperties(view.toProperties());

        UserView user = back.getUsers().get(0);
        assertEquals(3, user.getUserId());
        assertEquals("ann", user.getUsername());
        assertEquals("ann@example.org", user.getEmailAddress());
        // The view itself keeps the empty role id exactly as it was given.
        assertEquals("", user.getRoleId());
        assertTrue(user.isMfaEnabled());
        // The empty role id returns to null on the way back to the stored settings.
        assertNull(back.toSettings().getAssignments().get(3).getRoleId());
    }
}
