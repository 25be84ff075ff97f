/*
 * Recognizes one extension operation, "manageExtensions", which needs EDITOR; every other name
 * yields ANY_EXCEPT_NONE.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class ExtensionsAccessEvaluator extends AbstractModuleAccessEvaluator {
    public ExtensionsAccessEvaluator() {
        super(Module.EXTENSIONS);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        if ("manageExtensions".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
