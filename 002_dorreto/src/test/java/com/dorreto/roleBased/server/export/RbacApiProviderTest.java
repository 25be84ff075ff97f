/*
 * Checks RbacApiProvider against a setup of one role, Operators, which user 52 already holds. It
 * covers the role id to name map, and assigning a role to a new user: the call succeeds only for
 * an unassigned user created here and a known role. The accepted assignment shows up both in the
 * stored plugin properties and in the live service.
 */
package com.dorreto.roleBased.server.export;

import com.dorreto.roleBased.server.service.RbacService;
import com.dorreto.roleBased.shared.model.AccessControlSettings;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.roleBased.shared.model.UserAssignment;
import com.solvelix.connect.model.User;
import com.solvelix.connect.server.controllers.ExtensionController;
import com.solvelix.connect.server.controllers.UserController;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.dorreto.test.Server.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RbacApiProviderTest {

    @Test
    void rolesByIdAndFirstRoleOfANewUser() throws Exception {
        Role role = new Role("Operators");
        String roleId = role.getId().toString();
        RbacService.getInstance().init(settings(List.of(role), new UserAssignment(52, roleId, false)));
        // Users 51 to 53 are created; 54 is not, so the last call below targets a user this test
        // never made.
        for (int id = 51; id <= 53; id++) {
            UserController.getInstance().updateUser(new User(id, "api" + id, "A", "P", "a@example.org"), "pw");
        }
        RbacApiProvider.init();
        RbacApiProvider api = RbacApiProvider.getInstance();

        assertEquals(Map.of(roleId, "Operators"), api.getRoleIdToName());
        assertTrue(api.assignUserRoleForNewUser(51, roleId));
        // Refused because user 52 already holds the role from the settings passed to init.
        assertFalse(api.assignUserRoleForNewUser(52, roleId));
        // A random UUID names no role in the settings, so the call is refused.
        assertFalse(api.assignUserRoleForNewUser(53, UUID.randomUUID().toString()));
        assertFalse(api.assignUserRoleForNewUser(54, roleId));

        AccessControlSettings stored = new AccessControlSettings();
        stored.fromProperties(ExtensionController.getInstance().getPluginProperties("Role-Based Access Control"));
        // Reads the properties back as stored, so the assignment for 51 is checked as written, not
        // only as held in memory.
        assertEquals(roleId, stored.getAssignments().get(51).getRoleId());
        // The refused call for 53 left no assignment behind.
        assertFalse(stored.getAssignments().containsKey(53));
        assertEquals(role, RbacService.getInstance().getRoleForUserId(51));
    }
}
