package com.dorreto.roleBased.shared.model;

/**
 * The stored RBAC data of one host user: its role id (UUID text, null for no role) and MFA flag.
 */
public class UserAssignment {
    private int id; // host user id
    private String roleId;
    private boolean mfaEnabled;

    public UserAssignment() {}

    public UserAssignment(int id, String roleId, boolean mfaEnabled) {
        this.id = id;
        this.roleId = roleId;
        this.mfaEnabled = mfaEnabled;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }

    public boolean isMfaEnabled() { return mfaEnabled; }
    public void setMfaEnabled(boolean mfaEnabled) { this.mfaEnabled = mfaEnabled; }
}
