/*
 * Maps server settings operations to levels: only "viewServerSettings" needs VIEW. Backup,
 * restore, editing settings, clearing lifetime statistics and sending a test email all need
 * EDITOR. Names not listed yield ANY_EXCEPT_NONE.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class SettingsServerAccessEvaluator extends AbstractModuleAccessEvaluator {
    public SettingsServerAccessEvaluator() {
        super(Module.SETTINGS_SERVER);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        // Backup is held to EDITOR like restore, so a role granted only "View" can read settings
        // but not back them up.
        if ("backupServerConfiguration".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        if ("restoreServerConfiguration".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        if ("viewServerSettings".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("editServerSettings".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        if ("clearLifetimeStats".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        if ("sendTestEmail".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
