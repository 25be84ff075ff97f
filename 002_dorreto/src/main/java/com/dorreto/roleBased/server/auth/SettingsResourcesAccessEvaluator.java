/*
 * Maps resource settings operations to levels: viewing needs VIEW, while editing and reloading
 * both need EDITOR.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class SettingsResourcesAccessEvaluator extends AbstractModuleAccessEvaluator {
    public SettingsResourcesAccessEvaluator() {
        super(Module.SETTINGS_RESOURCES);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        if ("viewResources".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("editResources".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        // Reloading counts as an edit, so a role granted only "View" is refused it.
        if ("reloadResources".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
