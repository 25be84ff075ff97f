/*
 * Maps database-task settings operations to levels: viewing tasks needs VIEW, while managing tasks
 * and editing database drivers need EDITOR.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class SettingsDatabaseTasksAccessEvaluator extends AbstractModuleAccessEvaluator {
    public SettingsDatabaseTasksAccessEvaluator() {
        super(Module.SETTINGS_DATABASE_TASKS);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        // Driver editing is checked against this module's key, so a role's database tasks mode
        // also governs drivers.
        if ("editDatabaseDrivers".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        if ("viewDatabaseTasks".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("manageDatabaseTasks".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
