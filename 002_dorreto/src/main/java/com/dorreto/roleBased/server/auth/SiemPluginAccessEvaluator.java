/*
 * Maps the SIEM plugin's native names "View" and "Editor" straight onto VIEW and EDITOR, the same
 * strings as the granted modes; other names yield ANY_EXCEPT_NONE.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class SiemPluginAccessEvaluator extends AbstractModuleAccessEvaluator {
    public SiemPluginAccessEvaluator() {
        super(Module.SIEM_PLUGIN);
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
