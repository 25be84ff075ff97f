/*
 * Maps message operations to levels: only "viewMessages" needs VIEW, and the eight other listed
 * names need EDITOR. Those eight cover removal, processing, reprocessing, import and server-side
 * export. Names are compared exactly, so a differently cased name falls through to
 * ANY_EXCEPT_NONE.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class MessagesAccessEvaluator extends AbstractModuleAccessEvaluator {
    public MessagesAccessEvaluator() {
        super(Module.MESSAGES);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        if ("viewMessages".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("removeMessages".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        if ("removeResults".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        if ("removeAllMessages".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        if ("processMessages".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        if ("reprocessMessages".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        if ("reprocessResults".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        if ("importMessages".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        if ("exportMessagesServer".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        // A new message operation needs its own branch above to be held to VIEW or EDITOR; without
        // one it gets ANY_EXCEPT_NONE.
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
