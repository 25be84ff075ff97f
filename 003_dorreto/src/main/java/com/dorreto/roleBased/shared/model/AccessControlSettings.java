package com.dorreto.roleBased.shared.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorreto.roleBased.shared.dto.RoleDto;
import com.dorreto.roleBased.shared.mapper.RoleDtoMapper;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * RBAC settings, serialized into Properties as JSON strings.
 *  
 * Contains:
 *  list of roles
 *  user assignments keyed by user id
 */
public class AccessControlSettings {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Both collections are never replaced. The setters clear and refill them, so references
     * returned by the getters stay live.
     */
    private List<Role> roles;
    private Map<Integer, UserAssignment> assignments; // key = user id

    public AccessControlSettings() {
        this.roles = new ArrayList<Role>();
        this.assignments = new HashMap<Integer, UserAssignment>();
    }

    public List<Role> getRoles() { return roles; }
    /**
     * Clears and copies into the existing list, so a list obtained earlier from getRoles sees the
     * change. Null leaves it empty.
     */
    public void setRoles(List<Role> roles) {
        this.roles.clear();

        if (roles != null) {
            this.roles.addAll(roles);
        }
    }

    public Map<Integer, UserAssignment> getAssignments() { return assignments; }
    /**
     * Clears and copies into the existing map. Null leaves it empty.
     */
    public void setAssignments(Map<Integer, UserAssignment> assignments) {
        this.assignments.clear();

        if (assignments != null) {
            this.assignments.putAll(assignments);
        }
    }

    /** Minimal payload for user assignments. */
    private static final class UserAssignmentJson {
        /**
         * These public fields form the stored users payload. Renaming them changes the keys that
         * fromProperties reads back.
         */
        public int id;
        public String roleId;
        public boolean mfaEnabled;
    }

    /**
     * Serializes ONLY the users portion of this settings object into
     * Properties.
     *
     * <p>Property key:</p>
     * <ul>
     *   <li>users → JSON array of UserAssignmentJson</li>
     * </ul>
     *
     * @return Properties containing only the users property
     */
    public Properties toUserPropertiesOnly() {
        // The roles key is left out entirely, not written as an empty array.
        Properties props = new Properties();

        try {
            List<UserAssignmentJson> users = buildUserAssignmentJsons();
            props.setProperty("users", JsonUtils.toJson(users));
            return props;
        } catch (Exception e) {
            // Any serialization failure surfaces as an unchecked RuntimeException with the cause
            // kept.
            throw new RuntimeException("Failed to serialize users to Properties", e);
        }
    }

    /**
     * Serializes this settings object into Solvelix {@link Properties}.
     *
     * <p>Property keys:</p>
     * <ul>
     *   <li>roles → JSON array of {@link RoleDto}</li>
     *   <li>users → JSON array of UserAssignmentJson</li>
     * </ul>
     *
     * @return Properties representation of this object
     */
    public Properties toProperties() {
        Properties props = new Properties();
        
        try {
            // A null or empty role list serializes as an empty JSON array.
            List<RoleDto> roleDtos = RoleDtoMapper.fromDomainList(roles);
            props.setProperty("roles", JsonUtils.toJson(roleDtos));

            List<UserAssignmentJson> users = buildUserAssignmentJsons();
            props.setProperty("users", JsonUtils.toJson(users));

            return props;
        } catch (Exception e) {
            throw new RuntimeException("Failed to serialize AccessControlSettings to Properties", e);
        }
    }

    /**
     * Parses Solvelix {@link Properties} into this settings object.
     *
     * <p>Expected property keys:</p>
     * <ul>
     *   <li>roles → JSON array of {@link RoleDto}</li>
     *   <li>users → JSON array of UserAssignmentJson</li>
     * </ul>
     *
     * @param properties source properties
     */
    public void fromProperties(Properties properties) {
        // Both collections are cleared first, so null input leaves them empty. If users parsing
        // throws, the roles already loaded stay in place.
        roles.clear();
        assignments.clear();

        if (properties == null) {
            return;
        }

        try {
            String rolesJson = properties.getProperty("roles");
            
            // A missing or blank roles value leaves roles empty instead of failing.
            if (rolesJson != null) {
                rolesJson = rolesJson.trim();

                if (!rolesJson.isEmpty()) {
                    List<RoleDto> roleDtos = JsonUtils.fromJsonList(rolesJson, RoleDto.class);
                    roles.addAll(RoleDtoMapper.toDomainList(roleDtos));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to parse roles from properties", e);
        }

        try {
            String assignmentsJson = properties.getProperty("users");

            if (assignmentsJson != null) {
                assignmentsJson = assignmentsJson.trim();

                if (!assignmentsJson.isEmpty()) {
                    List<UserAssignmentJson> assignmentJsons = JsonUtils.fromJsonList(assignmentsJson, UserAssignmentJson.class);

                    for (UserAssignmentJson aj : assignmentJsons) {
                        // Null array elements are skipped.
                        if (aj == null) continue;

                        UserAssignment assignment = new UserAssignment();
                        assignment.setId(aj.id);
                        assignment.setMfaEnabled(aj.mfaEnabled);

                        // A null roleId is not passed to the setter, so the assignment keeps its
                        // default.
                        if (aj.roleId != null) {
                            assignment.setRoleId(aj.roleId);
                        }

                        // Duplicate ids: a later entry overwrites an earlier one.
                        assignments.put(assignment.getId(), assignment);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to parse user assignments from properties", e);
        }
    }

    /**
     * Converts the in-memory user assignments into JSON payloads.
     *
     * @return list of UserAssignmentJson
     */
    private List<UserAssignmentJson> buildUserAssignmentJsons() {
        List<UserAssignmentJson> jsons = new ArrayList<>();

        // Output order follows HashMap iteration, not user id order.
        for (UserAssignment assignment : assignments.values()) {
            if (assignment == null) continue;

            UserAssignmentJson u = new UserAssignmentJson();
            u.id = assignment.getId();
            u.mfaEnabled = assignment.isMfaEnabled();
            u.roleId = assignment.getRoleId();

            jsons.add(u);
        }

        return jsons;
    }
}
