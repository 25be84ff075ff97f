/*
 * Maps configuration map operations: "viewConfigurationMap" needs VIEW and "editConfigurationMap"
 * needs EDITOR, both judged against the SETTINGS_CONFIGURATION_MAP key; other names yield
 * ANY_EXCEPT_NONE.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class SettingsConfigurationMapAccessEvaluator extends AbstractModuleAccessEvaluator {
    public SettingsConfigurationMapAccessEvaluator() {
        super(Module.SETTINGS_CONFIGURATION_MAP);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        if ("viewConfigurationMap".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("editConfigurationMap".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
