package com.dorreto.roleBased.client;

import com.dorreto.roleBased.server.plugin.AccessControlServicePlugin;
import com.dorreto.roleBased.server.service.RbacService;
import com.dorreto.roleBased.server.servlet.AccessControlServlet;
import com.dorreto.roleBased.shared.interfaces.AccessControlServletInterface;
import com.dorreto.roleBased.shared.model.AccessControlSettings;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.roleBased.shared.model.UserAssignment;
import com.solvelix.connect.model.Channel;
import com.solvelix.connect.model.ChannelGroup;
import com.solvelix.connect.model.User;
import com.solvelix.connect.server.controllers.ChannelController;
import com.solvelix.connect.server.controllers.ExtensionController;
import com.solvelix.connect.server.controllers.UserController;

import java.util.List;

/**
 * The host's part for the RBAC client tests: user nurse (2) beside admin (1), two channels and a
 * group, the RBAC servlet and server plug-in registered as the host would; RbacService is
 * initialized directly, since the plug-in's own init stops at the licence check.
 */
public final class Host {
    public static final int NURSE = 2;

    static {
        UserController.getInstance().updateUser(new User(NURSE, "nurse", "Night", "Nurse", "nurse@localhost"), "nurse");
        ChannelController.getInstance().updateChannel(new Channel("c1", "ADT Inbound"));
        ChannelController.getInstance().updateChannel(new Channel("c2", "Lab Results"));
        ChannelController.getInstance().updateChannelGroup(new ChannelGroup("g1", "Hospital", List.of(new Channel("c1", null))));
        ExtensionController.getInstance().registerServlet(AccessControlServletInterface.class, AccessControlServlet.class);
        ExtensionController.getInstance().addServicePlugin(new AccessControlServicePlugin());
    }

    private Host() {
    }

    /** The server's RBAC settings: these roles and assignments. */
    public static void serve(List<Role> roles, UserAssignment... assignments) {
        AccessControlSettings settings = new AccessControlSettings();
        settings.setRoles(roles);
        for (UserAssignment a : assignments) {
            settings.getAssignments().put(a.getId(), a);
        }
        RbacService.getInstance().init(settings.toProperties());
    }
}
