/*
 * Maps event operations: "viewEvents" needs VIEW, "removeEvents" needs EDITOR, and every other
 * name, null included, yields ANY_EXCEPT_NONE.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class EventsAccessEvaluator extends AbstractModuleAccessEvaluator {
    public EventsAccessEvaluator() {
        super(Module.EVENTS);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        if ("viewEvents".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("removeEvents".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
