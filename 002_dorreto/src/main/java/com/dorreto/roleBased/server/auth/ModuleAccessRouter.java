/*
 * Dispatches an access check to the evaluator registered for the operation's module. The
 * constructor fills a map with one evaluator per supported module, and each evaluator is created
 * once and reused for every later call. checkAccess reads the module from the OperationPermission,
 * looks up the matching evaluator and delegates to it. The router only picks which module's rules
 * apply, while the evaluator resolves the user's role and compares modes.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;
import com.dorreto.roleBased.server.registry.OperationPermission;

import java.util.HashMap;
import java.util.Map;

public class ModuleAccessRouter {
    /**
     * Filled only by the constructor and never modified afterwards, so every checkAccess call
     * reads the same fixed table.
     */
    private final Map<Module, ModuleAccessEvaluator> evaluators = new HashMap<>();

    /**
     * Registers seventeen evaluators, and each one passes the same Module to its superclass that
     * it is keyed under here, so the map key and the evaluator's module agree. A new module
     * evaluator must also be put here, or checkAccess will not find it.
     */
    public ModuleAccessRouter() {
        evaluators.put(Module.DASHBOARD, new DashboardAccessEvaluator());
        evaluators.put(Module.CHANNELS, new ChannelsAccessEvaluator());
        evaluators.put(Module.MESSAGES, new MessagesAccessEvaluator());
        evaluators.put(Module.USERS, new UsersAccessEvaluator());
        evaluators.put(Module.ALERTS, new AlertsAccessEvaluator());
        evaluators.put(Module.EVENTS, new EventsAccessEvaluator());
        evaluators.put(Module.EXTENSIONS, new ExtensionsAccessEvaluator());
        evaluators.put(Module.SETTINGS_SERVER, new SettingsServerAccessEvaluator());
        evaluators.put(Module.SETTINGS_ADMINISTRATOR, new SettingsAdministratorAccessEvaluator());
        evaluators.put(Module.SETTINGS_TAGS, new SettingsTagsAccessEvaluator());
        evaluators.put(Module.SETTINGS_CONFIGURATION_MAP, new SettingsConfigurationMapAccessEvaluator());
        evaluators.put(Module.SETTINGS_DATABASE_TASKS, new SettingsDatabaseTasksAccessEvaluator());
        evaluators.put(Module.SETTINGS_RESOURCES, new SettingsResourcesAccessEvaluator());
        evaluators.put(Module.DATA_PRUNER_PLUGIN, new DataPrunerPluginAccessEvaluator());
        evaluators.put(Module.SSL_SETTINGS_PLUGIN, new SSLSettingsPluginAccessEvaluator());
        evaluators.put(Module.SIEM_PLUGIN, new SiemPluginAccessEvaluator());
        evaluators.put(Module.LOOKUP_MANAGER, new LookupManagerAccessEvaluator());
    }

    public boolean checkAccess(Integer userId, OperationPermission opPerm) {
        if (opPerm == null) {
            return true;
        }
        Module module = opPerm.getModule();
        ModuleAccessEvaluator moduleEvaluator = evaluators.get(module);
        if (moduleEvaluator == null) {
            return true;
        }
        // The evaluator repeats the null check on opPerm and resolves the user's role itself.
        return moduleEvaluator.checkAccess(userId, opPerm);
    }
}
