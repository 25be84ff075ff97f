// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.controllers;

import com.solvelix.connect.client.core.ControllerException;
import com.solvelix.connect.client.core.Operation;
import com.solvelix.connect.model.ExtensionPermission;
import com.solvelix.connect.model.ServerEvent;

import java.util.HashMap;
import java.util.Map;

/** The host's default authorization controller: every user may do everything. */
public class AuthorizationController {
    public boolean isUserAuthorized(Integer userId, Operation operation, Map<String, Object> parameterMap, String address, boolean audit) throws ControllerException {
        if (audit) {
            auditAuthorizationRequest(userId, operation, parameterMap, ServerEvent.Outcome.SUCCESS, address);
        }
        return true;
    }

    public void addExtensionPermission(ExtensionPermission extensionPermission) {
    }

    public boolean doesUserHaveChannelRestrictions(Integer userId, Operation operation) throws ControllerException {
        return false;
    }

    public ChannelAuthorizer getChannelAuthorizer(Integer userId, Operation operation) throws ControllerException {
        return channelId -> true;
    }

    public void usernameChanged(String oldUsername, String newUsername) throws ControllerException {
    }

    /** Writes the authorized call to the event log. */
    protected void auditAuthorizationRequest(Integer userId, Operation operation, Map<String, Object> parameterMap, ServerEvent.Outcome outcome, String address) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("userId", String.valueOf(userId));
        attributes.put("address", address);
        if (parameterMap != null) {
            parameterMap.forEach((k, v) -> attributes.put(k, String.valueOf(v)));
        }
        EventController.getInstance().dispatchEvent(new ServerEvent(ConfigurationController.getInstance().getServerId(),
                operation.getName(), ServerEvent.Level.INFORMATION, outcome, attributes));
    }
}
