/*
 * Maps alert operations to levels: "viewAlerts" needs VIEW, "manageAlerts" needs EDITOR, and any
 * other name, null included, falls through to ANY_EXCEPT_NONE.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class AlertsAccessEvaluator extends AbstractModuleAccessEvaluator {
    public AlertsAccessEvaluator() {
        super(Module.ALERTS);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        if ("viewAlerts".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("manageAlerts".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
