package com.dorreto.roleBased.shared.model;

import com.dorreto.roleBased.shared.dto.RoleDto;
import com.dorreto.roleBased.shared.mapper.RoleDtoMapper;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.solvelix.connect.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * UI view model: merged core users + roles for Access Control panel.
 *
 * Can be translated back into AccessControlSettings to apply user/role changes.
 */
public class AccessControlSettingsView {

    /**
     * Both lists are never replaced. The setters clear and refill them, so references returned by
     * the getters stay live.
     */
    private List<Role> roles;
    private List<UserView> users;

    public AccessControlSettingsView() {
        this.roles = new ArrayList<Role>();
        this.users = new ArrayList<UserView>();
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles.clear();
        
        if (roles != null) {
            this.roles.addAll(roles);
        }
    }

    public List<UserView> getUsers() {
        return users;
    }

    public void setUsers(List<UserView> users) {
        this.users.clear();

        if (users != null) {
            this.users.addAll(users);
        }
    }

    /**
     * Serializes this UI view model into Solvelix {@link Properties}.
     *
     * <p>Property keys:</p>
     * <ul>
     *   <li>roles → JSON array of {@link RoleDto}</li>
     *   <li>users → JSON array of {@link UserView}</li>
     * </ul>
     *
     * <p>This serialization mirrors {@link AccessControlSettings#toProperties()}.</p>
     *
     * @return Properties representation of this object
     */
    public Properties toProperties() {
        // Users are written as full UserView objects, including identity fields.
        // AccessControlSettings writes only id, roleId and mfaEnabled.
        Properties p = new Properties();

        try {
            List<RoleDto> roleDtos = RoleDtoMapper.fromDomainList(roles);
            p.setProperty("roles", JsonUtils.toJson(roleDtos));
            p.setProperty("users", JsonUtils.toJson(users));
        } catch (Exception e) {
            throw new RuntimeException("Failed to serialize to Properties", e);
        }

        return p;
    }

    /**
     * Parses Solvelix {@link Properties} into this UI view model.
     *
     * <p>Expected property keys:</p>
     * <ul>
     *   <li>roles → JSON array of {@link RoleDto}</li>
     *   <li>users → JSON array of {@link UserView}</li>
     * </ul>
     *
     * @param properties source properties
     */
    public void fromProperties(Properties properties) {
        // Cleared first, so null input leaves the view empty. If users parsing throws, the roles
        // already loaded stay in place.
        roles.clear();
        users.clear();

        if (properties == null) return;

        try {
            String rolesJson = properties.getProperty("roles");

            if (rolesJson != null) {
                rolesJson = rolesJson.trim();

                if (!rolesJson.isEmpty()) {
                    roles.addAll(RoleDtoMapper.toDomainList(JsonUtils.fromJsonList(rolesJson, RoleDto.class)));
                }
            }

            String usersJson = properties.getProperty("users");

            if (usersJson != null) {
                usersJson = usersJson.trim();

                if (!usersJson.isEmpty()) {
                    // Blank or missing users JSON leaves the list empty.
                    users.addAll(JsonUtils.fromJsonList(usersJson, UserView.class));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to deserialize AccessControlSettingsView from Properties", e);
        }
    }

    /**
     * Merges core users + persisted assignments into the UI view.
     */
    public static AccessControlSettingsView toView(AccessControlSettings settings, List<User> serverUsers) {
        AccessControlSettingsView view = new AccessControlSettingsView();

        if (settings == null) {
            return view;
        }

        // Copies the role list so the view does not share it with the settings.
        final List<Role> roles =
            settings.getRoles() != null ? new ArrayList<Role>(settings.getRoles()) : new ArrayList<Role>();

        // The assignments map is only read here, never copied or changed.
        final Map<Integer, UserAssignment> assignments =
            settings.getAssignments() != null ? settings.getAssignments() : Collections.<Integer, UserAssignment>emptyMap();

        final List<UserView> users = new ArrayList<UserView>();

        if (serverUsers != null) {
            // Only server users appear in the view. Assignments whose user id has no matching
            // server user are dropped.
            for (User u : serverUsers) {
                if (u == null) {
                    continue;
                }

                final int userId = u.getId();
                final UserAssignment ua = assignments.get(userId);

                // Users without an assignment get an empty role id and MFA off. Empty strings
                // stand in for null throughout the view.
                final String roleId = (ua != null) ? nullToEmpty(ua.getRoleId()) : "";
                final boolean mfaEnabled = (ua != null && ua.isMfaEnabled());

                users.add(new UserView(
                        userId,
                        nullToEmpty(u.getUsername()),
                        nullToEmpty(u.getFirstName()),
                        nullToEmpty(u.getLastName()),
                        nullToEmpty(u.getEmail()),
                        roleId,
                        mfaEnabled
                ));
            }
        }

        view.setRoles(roles);
        view.setUsers(users);

        return view;
    }

    /**
     * Translates the UI view back into the settings shape (roles + assignments).
     * Only user id, role id and MFA flag are kept; user identity fields (username/first/last/email) are not.
     */
    public AccessControlSettings toSettings() {
        AccessControlSettings out = new AccessControlSettings();

        if (roles != null) {
            out.setRoles(new ArrayList<Role>(roles));
        }

        if (users != null) {
            final Map<Integer, UserAssignment> assignments = new HashMap<Integer, UserAssignment>();

            for (UserView uv : users) {
                if (uv == null) {
                    continue;
                }

                String roleId = uv.getRoleId();

                // Reverses the empty-string mapping done in toView. Example: a null role becomes
                // "" in the view and returns to null here, so "no role" survives the round trip.
                if (roleId != null && roleId.isEmpty()) {
                    roleId = null;
                }

                final UserAssignment ua = new UserAssignment(uv.getUserId(), roleId, uv.isMfaEnabled());
                // If a user id appears more than once, the last entry wins.
                assignments.put(uv.getUserId(), ua);
            }

            out.setAssignments(assignments);
        }

        return out;
    }

    private static String nullToEmpty(String s) {
        return (s == null) ? "" : s;
    }
}
