/*
 * Maps the lookup manager's native names, which are the same strings as the granted modes "View"
 * and "Editor", directly onto VIEW and EDITOR; other names yield ANY_EXCEPT_NONE.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class LookupManagerAccessEvaluator extends AbstractModuleAccessEvaluator {
    public LookupManagerAccessEvaluator() {
        super(Module.LOOKUP_MANAGER);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        if ("View".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("Editor".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
