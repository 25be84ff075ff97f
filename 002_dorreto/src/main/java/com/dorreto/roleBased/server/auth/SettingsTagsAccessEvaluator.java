/*
 * Maps tag operations: "viewTags" needs VIEW and "manageTags" needs EDITOR, checked against the
 * SETTINGS_TAGS key; any other name yields ANY_EXCEPT_NONE.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class SettingsTagsAccessEvaluator extends AbstractModuleAccessEvaluator {
    public SettingsTagsAccessEvaluator() {
        super(Module.SETTINGS_TAGS);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        if ("viewTags".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("manageTags".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
