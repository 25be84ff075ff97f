/*
 * Maps dashboard operations to levels: viewing needs VIEW, while clearing statistics and starting
 * or stopping channels both need EDITOR.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class DashboardAccessEvaluator extends AbstractModuleAccessEvaluator {
    public DashboardAccessEvaluator() {
        super(Module.DASHBOARD);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        if ("viewDashboard".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("clearStatistics".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        // Starting and stopping channels is judged against the DASHBOARD key rather than CHANNELS,
        // so the role's dashboard mode governs it.
        if ("startStopChannels".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
