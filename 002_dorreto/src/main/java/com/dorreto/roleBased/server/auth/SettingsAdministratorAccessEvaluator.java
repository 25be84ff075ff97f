/*
 * Returns ANY_EXCEPT_NONE for every operation and ignores the native name, so administrator
 * settings checks never separate viewing from editing.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class SettingsAdministratorAccessEvaluator extends AbstractModuleAccessEvaluator {
    public SettingsAdministratorAccessEvaluator() {
        super(Module.SETTINGS_ADMINISTRATOR);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
