package com.dorreto.roleBased.server.controllers;

import com.dorreto.roleBased.server.registry.RbacRegistryProvider;
import com.dorreto.roleBased.server.service.RbacService;
import com.dorreto.roleBased.shared.model.ChannelScope;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.roleBased.shared.model.ScopeType;
import com.dorreto.roleBased.shared.model.UserAssignment;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.Operation;
import com.solvelix.connect.client.core.api.servlets.ChannelServletInterface;
import com.solvelix.connect.model.Channel;
import com.solvelix.connect.model.ChannelGroup;
import com.solvelix.connect.server.controllers.AuthorizationController;
import com.solvelix.connect.server.controllers.ChannelAuthorizer;
import com.solvelix.connect.server.controllers.ChannelController;
import com.solvelix.connect.server.controllers.ControllerFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.dorreto.test.Server.login;
import static com.dorreto.test.Server.settings;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The RBAC authorization controller as the host installs and asks it. */
class RbacAuthorizationControllerTest {
    private static final int VIEWER = 31, NO_ROLE = 32, EDITOR = 33;
    private static AuthorizationController auth;

    @BeforeAll
    static void install() {
        RbacRegistryProvider.init();
        ControllerFactory.getFactory().setAuthorizationController(new RbacAuthorizationController());
        auth = ControllerFactory.getFactory().createAuthorizationController();

        Role viewer = new Role("Viewer");
        viewer.setPermission("Settings.Server", "View");
        viewer.setPermission("Channels", "View");
        viewer.setPermission("Settings.Certificate Manager", "View");
        viewer.setChannelScope(new ChannelScope(ScopeType.SELECTED, Set.of("auth-g1"), Set.of("auth-c3")));
        Role editor = new Role("Editor");
        editor.setPermission("Settings.Server", "Editor");
        editor.setPermission("Extensions", "View");
        RbacService.getInstance().init(settings(List.of(viewer, editor),
                new UserAssignment(VIEWER, viewer.getId().toString(), false), new UserAssignment(EDITOR, editor.getId().toString(), false)));
    }

    @AfterAll
    static void restore() {
        ControllerFactory.getFactory().setAuthorizationController(new AuthorizationController());
    }

    private static boolean allowed(int userId, String operation) throws Exception {
        return auth.isUserAuthorized(userId, new Operation(operation), Map.of(), "127.0.0.1", false);
    }

    @Test
    void callsNeedTheModuleLevelOfTheRole() throws Exception {
        ChannelServletInterface channels = login(VIEWER, "viewer31").getServlet(ChannelServletInterface.class);
        assertDoesNotThrow(() -> channels.getChannels(null));
        assertThrows(ClientException.class, () -> channels.updateChannel(new Channel("auth-c9", "New")));

        assertTrue(allowed(VIEWER, "getServerSettings"));
        assertFalse(allowed(VIEWER, "setServerSettings"));
        assertTrue(allowed(VIEWER, "SSL Settings#getAllKeystores"));
        assertFalse(allowed(VIEWER, "SSL Settings#createKeystore"));
        // A user without a role gets nothing, and no level is no level even where any level will do.
        assertFalse(allowed(NO_ROLE, "getServerSettings"));
        assertFalse(allowed(NO_ROLE, "SSL Settings#getAllKeystores"));
        assertFalse(allowed(VIEWER, "getPluginProperties"));
        assertTrue(allowed(EDITOR, "getPluginProperties"));
    }

    @Test
    void requiredLevels() throws Exception {
        assertTrue(allowed(EDITOR, "setServerSettings"));
        assertTrue(allowed(EDITOR, "getServerSettings"));
        // No entry for a module means No Permission.
        assertFalse(allowed(EDITOR, "getMessageContent"));
        assertFalse(allowed(EDITOR, "getChannels"));
        assertFalse(allowed(VIEWER, "getServerConfiguration"));
        assertTrue(allowed(VIEWER, "Role-Based Access Control#getRoleForUserId"));
    }

    @Test
    void selectedScopeCoversItsChannelsAndItsGroupsChannels() throws Exception {
        ChannelController.getInstance().updateChannelGroup(new ChannelGroup("auth-g1", "Group", List.of(new Channel("auth-c1", null))));
        ChannelAuthorizer scoped = auth.getChannelAuthorizer(VIEWER, null);
        assertTrue(auth.doesUserHaveChannelRestrictions(VIEWER, null));
        assertTrue(scoped.isChannelAuthorized("auth-c1"));
        assertTrue(scoped.isChannelAuthorized("auth-c3"));
        assertFalse(scoped.isChannelAuthorized("auth-c2"));

        assertFalse(auth.doesUserHaveChannelRestrictions(EDITOR, null));
        assertTrue(auth.getChannelAuthorizer(EDITOR, null).isChannelAuthorized("auth-c2"));
        assertFalse(auth.doesUserHaveChannelRestrictions(NO_ROLE, null));
    }
}
