/*
 * Access levels an operation can demand; allows compares each one against a role's granted mode
 * string.
 */
package com.dorreto.roleBased.server.auth;

public enum RequiredAccess {
    ANY_EXCEPT_NONE, VIEW, EDITOR
}
