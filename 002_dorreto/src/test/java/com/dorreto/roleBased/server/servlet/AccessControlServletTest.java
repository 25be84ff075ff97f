/*
 * Calls the RBAC settings servlet through a client proxy as user 21, whose calls every test
 * shares. It checks that the servlet and the server plug-in refuse work without a licence. It also
 * checks that a refresh lists every user with their assignment, and that applying settings
 * replaces the roles and merges assignments. Finally it checks that a role lookup follows the
 * stored assignments.
 */
package com.dorreto.roleBased.server.servlet;

import com.dorreto.roleBased.server.plugin.AccessControlServicePlugin;
import com.dorreto.roleBased.server.service.RbacService;
import com.dorreto.roleBased.shared.dto.RoleDto;
import com.dorreto.roleBased.shared.interfaces.AccessControlServletInterface;
import com.dorreto.roleBased.shared.model.AccessControlSettings;
import com.dorreto.roleBased.shared.model.AccessControlSettingsView;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.roleBased.shared.model.UserAssignment;
import com.dorreto.roleBased.shared.model.UserView;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.dorreto.test.Server;
import com.solvelix.connect.model.User;
import com.solvelix.connect.server.controllers.ExtensionController;
import com.solvelix.connect.server.controllers.UserController;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static com.dorreto.test.Server.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The RBAC settings servlet, called through the host's client proxy by a logged-in user. */
class AccessControlServletTest {
    private static AccessControlServletInterface servlet;

    @BeforeAll
    static void login() throws Exception {
        ExtensionController.getInstance().registerServlet(AccessControlServletInterface.class, AccessControlServlet.class);
        // Users 22 and 23 exist only for the assignment checks; the calls themselves are made as
        // user 21.
        for (int id = 22; id <= 23; id++) {
            UserController.getInstance().updateUser(new User(id, "servlet" + id, "F" + id, "L" + id, id + "@example.org"), "pw");
        }
        servlet = Server.login(21, "servlet21").getServlet(AccessControlServletInterface.class);
    }

    @Test
    void licenceRefusalsAreVisible() throws Exception {
        // Without a licence the servlet answers false, and the plug-in's init fails with a message
        // naming the licence check.
        assertFalse(servlet.licenseCheck());
        RuntimeException e = assertThrows(RuntimeException.class, () -> new AccessControlServicePlugin().init(new Properties()));
        assertTrue(e.getMessage().contains("Unable to start plugin because of failed license check"), e.getMessage());
    }

    @Test
    void refreshApplyAndRoleLookup() throws Exception {
        // Role c is left out of the first settings so that applying the candidate switches users
        // to a role the server did not hold before.
        Role a = new Role("A"), b = new Role("B"), c = new Role("C");
        RbacService.getInstance().init(settings(List.of(a, b),
                new UserAssignment(21, a.getId().toString(), false), new UserAssignment(22, b.getId().toString(), true)));

        AccessControlSettingsView view = new AccessControlSettingsView();
        view.fromProperties(servlet.getPluginPropertiesRefresh());
        Map<Integer, UserView> users = new HashMap<>();
        view.getUsers().forEach(u -> users.put(u.getUserId(), u));
        assertEquals("servlet22", users.get(22).getUsername());
        assertEquals(b.getId().toString(), users.get(22).getRoleId());
        // The MFA flag comes from the assignment of 22, set to true above.
        assertTrue(users.get(22).isMfaEnabled());
        // User 23 has no assignment, so the view gives an empty role id rather than null.
        assertEquals("", users.get(23).getRoleId());
        assertEquals(List.of(a, b), view.getRoles());

        // Roles are replaced; assignments merge by user id with the candidate winning.
        servlet.applyRbacSettings(settings(List.of(c),
                new UserAssignment(22, c.getId().toString(), false), new UserAssignment(23, c.getId().toString(), false)));
        AccessControlSettings stored = new AccessControlSettings();
        stored.fromProperties(ExtensionController.getInstance().getPluginProperties("Role-Based Access Control"));
        assertEquals(List.of(c), stored.getRoles());
        // User 21 is absent from the candidate, so the stored assignment to role a is kept even
        // though a is no longer among the roles.
        assertEquals(a.getId().toString(), stored.getAssignments().get(21).getRoleId());
        assertEquals(c.getId().toString(), stored.getAssignments().get(22).getRoleId());
        // The flag is taken from the candidate too: the true of the earlier assignment becomes
        // false.
        assertFalse(stored.getAssignments().get(22).isMfaEnabled());
        assertEquals(c.getId().toString(), stored.getAssignments().get(23).getRoleId());

        assertEquals("C", JsonUtils.fromJson(servlet.getRoleForUserId(22), RoleDto.class).name);
        // User 21 still points at role a, which the apply removed, so the service finds no role
        // and the servlet answers with an empty JSON object.
        assertNull(RbacService.getInstance().getRoleForUserId(21));
        assertEquals("{}", servlet.getRoleForUserId(21));
    }
}
