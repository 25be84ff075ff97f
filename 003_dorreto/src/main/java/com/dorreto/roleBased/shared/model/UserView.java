package com.dorreto.roleBased.shared.model;

/**
 * One row of the Access Control user table: a host user with its role id ("" for no role) and MFA
 * flag. Written to and read from JSON by its getters; Jackson fills the fields of the same names.
 */
public class UserView {
    private int userId;
    private String username;
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String roleId;
    private boolean mfaEnabled;

    public UserView() {}

    public UserView(int userId, String username, String firstName, String lastName, String emailAddress,
                    String roleId, boolean mfaEnabled) {
        this.userId = userId;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.roleId = roleId;
        this.mfaEnabled = mfaEnabled;
    }

    public int getUserId() { return userId; }
    public String getUsername() { return username; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getEmailAddress() { return emailAddress; }

    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }

    public boolean isMfaEnabled() { return mfaEnabled; }
    public void setMfaEnabled(boolean mfaEnabled) { this.mfaEnabled = mfaEnabled; }
}
