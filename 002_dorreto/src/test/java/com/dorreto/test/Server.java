package com.dorreto.test;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorreto.roleBased.shared.model.AccessControlSettings;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.roleBased.shared.model.UserAssignment;
import com.dorreto.ssl.shared.dto.response.ErrorResponse;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.EntityException;
import com.solvelix.connect.model.User;
import com.solvelix.connect.server.controllers.UserController;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.function.Executable;

/** The stand-in host's part shared by the server tests. */
public final class Server {
    private Server() {
    }

    /** A client logged in as a stand-in user made with this id and name (password "pw"). */
    public static Client login(int id, String name) throws Exception {
        UserController.getInstance().updateUser(new User(id, name, "", "", name + "@example.org"), "pw");
        Client client = new Client();
        client.login(name, "pw", null);
        return client;
    }

    /** The RBAC settings with these roles and assignments, as stored properties. */
    public static Properties settings(List<Role> roles, UserAssignment... assignments) {
        AccessControlSettings settings = new AccessControlSettings();
        settings.setRoles(roles);
        for (UserAssignment a : assignments) {
            settings.getAssignments().put(a.getId(), a);
        }
        return settings.toProperties();
    }

    /** The code of the ErrorResponse a refused servlet call reaches the client with. */
    public static String error(Executable call) throws Exception {
        ClientException e = assertThrows(ClientException.class, call);
        return JsonUtils.fromJson((String) ((EntityException) e.getCause()).getEntity(), ErrorResponse.class).getCode();
    }
}
