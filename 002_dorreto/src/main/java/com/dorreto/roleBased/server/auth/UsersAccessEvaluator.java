/*
 * Recognizes only "manageUsers", which needs EDITOR; every other user operation name yields
 * ANY_EXCEPT_NONE.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class UsersAccessEvaluator extends AbstractModuleAccessEvaluator {
    public UsersAccessEvaluator() {
        super(Module.USERS);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        if ("manageUsers".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
