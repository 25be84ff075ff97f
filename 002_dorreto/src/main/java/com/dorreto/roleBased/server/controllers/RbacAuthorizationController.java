/*
 * Decides whether a user may run a server operation and which channels they may access, based on
 * their role. isUserAuthorized lets the bootstrap operation through. Otherwise it drops everything
 * up to the first '#' in the operation name, looks the rest up in the permission registry and lets
 * ModuleAccessRouter decide, auditing only granted requests. The channel methods both read the
 * role's ChannelScope. Only a SELECTED scope restricts access, and its allowed channels are the
 * members of its groups plus its directly listed channel IDs.
 */
package com.dorreto.roleBased.server.controllers;

import com.dorreto.roleBased.server.auth.ModuleAccessRouter;
import com.dorreto.roleBased.server.registry.OperationPermission;
import com.dorreto.roleBased.server.registry.OperationPermissionRegistry;
import com.dorreto.roleBased.server.registry.RbacRegistryProvider;
import com.dorreto.roleBased.server.service.RbacService;
import com.dorreto.roleBased.shared.model.ChannelScope;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.roleBased.shared.model.ScopeType;
import com.solvelix.connect.client.core.ControllerException;
import com.solvelix.connect.client.core.Operation;
import com.solvelix.connect.model.Channel;
import com.solvelix.connect.model.ChannelGroup;
import com.solvelix.connect.model.ExtensionPermission;
import com.solvelix.connect.model.ServerEvent;
import com.solvelix.connect.server.controllers.AuthorizationController;
import com.solvelix.connect.server.controllers.ChannelAuthorizer;
import com.solvelix.connect.server.controllers.ChannelController;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Authorization controller for the Role-Based Access Control plugin.
 *
 * - Operation permissions come from the {@link OperationPermissionRegistry} and are
 *   checked via {@link ModuleAccessRouter#checkAccess}.
 * - Channel access is limited by the channel scope of the user's role.
 */
public class RbacAuthorizationController extends AuthorizationController {
    /** Operation that is always authorized. */
    private static final String BOOTSTRAP_OPERATION = "Role-Based Access Control#getRoleForUserId";

    private final Logger logger = LogManager.getLogger(getClass());
    /**
     * One router per controller instance, reused for every operation check.
     */
    private final ModuleAccessRouter moduleAccessRouter = new ModuleAccessRouter();

    @Override
    public boolean isUserAuthorized(Integer userId, Operation operation, Map<String, Object> parameterMap, String address, boolean audit) throws ControllerException {
        // The bootstrap operation is always allowed, regardless of the user's role.
        if (operation != null && BOOTSTRAP_OPERATION.equals(operation.getName())) {
            return true;
        }

        // Stays null when the registry is unavailable, the operation is null or its name is null;
        // the router then decides with a null permission.
        OperationPermission opPerm = null;
        OperationPermissionRegistry registry = RbacRegistryProvider.getRegistry();
        if (registry != null && operation != null) {
            String opName = operation.getName();
            if (opName != null) {
                // Example: "Role-Based Access Control#getRoleForUserId" becomes
                // "getRoleForUserId". A name with no '#', or ending in '#', is looked up whole.
                int idx = opName.indexOf('#');
                if (idx >= 0 && idx + 1 < opName.length()) {
                    opName = opName.substring(idx + 1);
                }
                opPerm = registry.getPermission(opName);
            }
        }

        // Denials return immediately, so only granted requests are ever audited.
        if (!moduleAccessRouter.checkAccess(userId, opPerm)) {
            return false;
        }

        if (audit) {
            // Recorded with outcome SUCCESS, because this line runs only after access passed.
            auditAuthorizationRequest(userId, operation, parameterMap, ServerEvent.Outcome.SUCCESS, address);
        }

        return true;
    }

    @Override
    public void addExtensionPermission(ExtensionPermission extensionPermission) {}

    @Override
    public boolean doesUserHaveChannelRestrictions(Integer userId, Operation operation) throws ControllerException {
        Role role = RbacService.getInstance().getRoleForUserId(userId);
        // A user with no role counts as unrestricted, matching the allow-all authorizer returned
        // below.
        if (role == null) {
            return false;
        }
        ChannelScope scope = role.getChannelScope();
        return scope != null && scope.getType() == ScopeType.SELECTED;
    }

    @Override
    public ChannelAuthorizer getChannelAuthorizer(Integer userId, Operation operation) throws ControllerException {
        Role role = RbacService.getInstance().getRoleForUserId(userId);
        if (role == null) {
            return channelId -> true;
        }
        ChannelScope scope = role.getChannelScope();
        if (scope == null || scope.getType() != ScopeType.SELECTED) {
            return channelId -> true;
        }

        // SELECTED: build set of allowed channel IDs (groups expanded + direct channel IDs)
        Set<String> allowed = new HashSet<>();

        Set<String> groupIds = scope.getGroupIds();
        // Group and channel ID sets are used without null checks, so the scope must supply
        // non-null sets.
        if (!groupIds.isEmpty()) {
            // All groups are fetched in one call. Each member contributes only its ID, and members
            // with a null ID are skipped.
            List<ChannelGroup> groups = ChannelController.getInstance().getChannelGroups(groupIds);
            for (ChannelGroup group : groups) {
                List<Channel> stubs = group.getChannels();
                if (stubs != null) {
                    for (Channel stub : stubs) {
                        if (stub.getId() != null) {
                            allowed.add(stub.getId());
                        }
                    }
                }
            }
        }

        // Direct channel IDs are merged into the same set, so a channel listed both directly and
        // through a group appears once.
        allowed.addAll(scope.getChannelIds());
        // The set is built once here, so group membership changes after this call are not
        // reflected in the returned authorizer.
        return channelId -> allowed.contains(channelId);
    }

    @Override
    public void usernameChanged(String oldUsername, String newUsername) throws ControllerException {}
}
