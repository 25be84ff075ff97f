/*
 * Maps the data pruner plugin's operations, whose native names are display-style labels, onto
 * levels. "View Settings" needs VIEW and "Start / Stop" needs EDITOR, matched exactly, including
 * spaces and case.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class DataPrunerPluginAccessEvaluator extends AbstractModuleAccessEvaluator {
    public DataPrunerPluginAccessEvaluator() {
        super(Module.DATA_PRUNER_PLUGIN);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        if ("View Settings".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("Start / Stop".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
