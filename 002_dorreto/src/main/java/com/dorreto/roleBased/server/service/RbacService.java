package com.dorreto.roleBased.server.service;

import com.dorreto.roleBased.server.store.AccessControlPropsStore;
import com.dorreto.roleBased.shared.model.AccessControlSettings;
import com.dorreto.roleBased.shared.model.AccessControlSettingsView;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.roleBased.shared.model.UserAssignment;
import com.solvelix.connect.client.core.ControllerException;
import com.solvelix.connect.model.User;
import com.solvelix.connect.server.controllers.UserController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Core RBAC service: composes AccessControlPropsStore persistence
 * with role and assignment lookups.
 */
public class RbacService {

    /**
     * This is a lazily created singleton, written and read only under the class lock in
     * getInstance().
     */
    private static RbacService instance = null;

    private final Logger logger = LogManager.getLogger(this.getClass());
    /**
     * This store is shared by all callers. apply() and addUserRole() lock on it so their read,
     * modify and persist sequences do not interleave. The other readers take snapshots without the
     * lock.
     */
    private final AccessControlPropsStore store = new AccessControlPropsStore();

    private RbacService() {
    }

    /**
     * Every call takes the class lock, so concurrent first calls still create only one instance.
     */
    public static RbacService getInstance() {
        synchronized (RbacService.class) {
            if (instance == null) {
                instance = new RbacService();
            }
            return instance;
        }
    }

    /** Initialize with the given properties. */
    public void init(Properties properties) {
        logger.info("Initializing RBAC service");
        store.init(properties);
    }

    /** Update internal store properties. */
    public void update(Properties properties) {
        logger.info("Updating RBAC properties");
        store.update(properties);
    }

    public Properties buildProperties() {
        // This loads every server user. A ControllerException reaches the caller as a
        // RuntimeException.
        AccessControlSettingsView out = AccessControlSettingsView.toView(store.getSnapshot(), getServerUsers());
        return out.toProperties();
    }

    /**
     * Roles are replaced wholesale by the candidate's roles. Assignments are merged by user id,
     * and the candidate wins on conflict. For example, current {1→A, 2→B} and candidate {2→C, 3→D}
     * give {1→A, 2→C, 3→D}. An existing assignment is therefore never removed by apply().
     */
    public void apply(Properties properties) {
        logger.info("Apply RBAC settings");

        if (properties == null) {
            logger.warn("RBAC apply called with null properties");
            return;
        }

        synchronized (store) {

            // 1) Load candidate into a temporary store
            AccessControlPropsStore tmp = new AccessControlPropsStore();
            // The candidate is parsed into a separate store, so the live store is untouched until
            // persistAll.
            tmp.init(properties);

            AccessControlSettings candidate = tmp.getSnapshot();
            if (candidate == null) {
                logger.warn("RBAC candidate settings not initialized from properties");
                return;
            }

            // 2) Current persisted settings
            AccessControlSettings current = store.getSnapshot();

            // 3) Build merged assignments (existing ones kept, candidate ones override)
            Map<Integer, UserAssignment> mergedAssignments = new HashMap<>();

            if (current != null && current.getAssignments() != null) {
                mergedAssignments.putAll(current.getAssignments());
            }

            if (candidate.getAssignments() != null) {
                mergedAssignments.putAll(candidate.getAssignments());
            }

            // 4) Final merged settings
            AccessControlSettings merged = new AccessControlSettings();
            // The candidate's role list is taken as is, with no check against the existing
            // assignments.
            merged.setRoles(candidate.getRoles());
            merged.setAssignments(mergedAssignments);

            // 5) Persist
            store.persistAll(merged);

            logger.info("RBAC settings applied successfully");
        }
    }

    public void markSnapshotDirty() {
        logger.info("Marking RBAC settings snapshot as dirty");
        // The store is invalidated so the next snapshot does not reuse the cached one.
        store.invalidate();
    }

    public AccessControlSettings getSettingsSnapshot() {
        return store.getSnapshot();
    }

    /**
     * A role with a null name maps to its own id string. Null roles and roles with null ids are
     * skipped. If two roles share an id, the later one overwrites the earlier.
     */
    public Map<String,String> getRoleIdToName() {
        AccessControlSettings settings = store.getSnapshot();
        if (settings == null || settings.getRoles() == null) {
            return Collections.emptyMap();
        }

        Map<String, String> result = new HashMap<>();
        for (Role role : settings.getRoles()) {
            if (role == null) continue;
            UUID roleId = role.getId();
            if (roleId == null) continue;
            String roleIdStr = roleId.toString();
            String roleName = role.getName();
            result.put(roleIdStr, roleName != null ? roleName : roleIdStr);
        }
        return result;
    }

    /**
     * Assign a role to a Solvelix user.
     *
     * This method validates both the Solvelix user (MC) and the roleId
     * before persisting the assignment in the RBAC store.
     *
     * @param userId Solvelix user id (MC)
     * @param roleId Role UUID string
     * @return true if assignment was applied, false otherwise
     */
    public boolean addUserRole(int userId, String roleId) {
        // Input checks run before the user lookup and before taking the store lock.
        if (roleId == null || roleId.isEmpty()) {
            logger.warn("Invalid roleId");
            return false;
        }

        // Parse roleId as UUID (RBAC roles are identified by UUID)
        UUID roleUuid;
        try {
            roleUuid = UUID.fromString(roleId);
        } catch (IllegalArgumentException e) {
            logger.warn("Invalid roleId format (not UUID): {}", roleId);
            return false;
        }

        // Validate user exists in Solvelix Connect
        User mcUser = getServerUserById(userId);
        if (mcUser == null) {
            logger.debug("Server user {} not found; RBAC role assignment skipped", userId);
            return false;
        }

        synchronized (store) {
            // Snapshot of persisted RBAC settings (includes roles + assignments map)
            AccessControlSettings settings = store.getSnapshot();
            if (settings == null) {
                logger.warn("RBAC settings not initialized");
                return false;
            }

            // Validate role exists
            Role role = null;
            if (settings.getRoles() != null) {
                for (Role r : settings.getRoles()) {
                    if (r == null) continue;
                    if (roleUuid.equals(r.getId())) {
                        role = r;
                        break;
                    }
                }
            }

            if (role == null) {
                logger.warn("RoleId {} does not exist", roleId);
                return false;
            }

            // This map belongs to the snapshot and is changed in place before persisting. It must
            // be non-null here.
            Map<Integer, UserAssignment> assignments = settings.getAssignments();

            // If user already has an assignment, skip first-register logic
            if (assignments.containsKey(userId)) {
                logger.debug("User {} already has an assignment, skip assignUserRoleForNewUser", userId);
                return false;
            }

            // Apply first assignment
            assignments.put(userId, new UserAssignment(userId, roleId, false));

            // Persist only users (single mutation)
            store.persistUsersOnly(settings);

            logger.info("Added role {} to user {}", roleId, userId);
            return true;
        }
    }

    /**
     * Returns true if the given (internal) user id has MFA enabled via RBAC assignment.
     * Fast path: if userId <= 0, returns false without any RBAC lookup.
     */
    public boolean isMfaRequiredForUserId(int userId) {
        // Ids of zero or below never require MFA and skip the settings lookup.
        if (userId <= 0) {
            return false;
        }

        AccessControlSettings settings = this.getSettingsSnapshot();
        if (settings == null) return false;

        Map<Integer, UserAssignment> assignments = settings.getAssignments();
        if (assignments == null) return false;

        UserAssignment ua = assignments.get(userId);
        return ua != null && ua.isMfaEnabled();
    }


    public Role getRoleForUserId(Integer userId) {
        // userId is unboxed here, so a null userId throws NullPointerException. Ids of zero or
        // below have no role.
        if (userId <= 0) {
            return null;
        }

        AccessControlSettings settings = this.getSettingsSnapshot();
        if (settings == null) return null;

        // Both the assignments map and the roles list must be non-null in the snapshot on this
        // path.
        UserAssignment ua = settings.getAssignments().get(userId);
        if (ua == null) return null;
        if (ua.getRoleId() == null) return null;

        // Parse role id (UUID)
        UUID roleId;
        try {
            roleId = UUID.fromString(ua.getRoleId());
        } catch (IllegalArgumentException e) {
            // A stored role id that is not a valid UUID gives null, the same result as having no
            // role.
            return null;
        }

        for (Role r : settings.getRoles()) {
            if (roleId.equals(r.getId())) {
                return r;
            }
        }

        return null;
    }

    /** Access server users via MC controller. */
    private List<User> getServerUsers() {
        try {
            return UserController.getInstance().getAllUsers();
        } catch (ControllerException e) {
            // The checked ControllerException is rethrown unchecked, so callers see a
            // RuntimeException.
            throw new RuntimeException("Failed to load server users from MC", e);
        }
    }

    private User getServerUserById(Integer userId) {
        try {
            return UserController.getInstance().getUser(userId, null);
        } catch (ControllerException e) {
            throw new RuntimeException("Failed to load server user from MC", e);
        }
    }

}
