/*
 * Maps native names for channels, channel groups, code templates and global scripts onto levels
 * that are all checked against the CHANNELS module key. A role therefore has one granted mode
 * covering all of these areas. Viewing names need VIEW, while manage, deploy/undeploy and edit
 * names need EDITOR.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;

public class ChannelsAccessEvaluator extends AbstractModuleAccessEvaluator {
    public ChannelsAccessEvaluator() {
        super(Module.CHANNELS);
    }

    @Override
    protected RequiredAccess mapToRequiredMode(String nativePermission) {
        // Channels
        if ("viewChannels".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("viewChannelGroups".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("manageChannels".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        // Deploying or undeploying counts as an edit, so a role granted only "View" is refused it.
        if ("deployUndeployChannels".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        // Code Templates
        if ("viewCodeTemplates".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("manageCodeTemplates".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        // Global Scripts
        if ("viewGlobalScripts".equals(nativePermission)) {
            return RequiredAccess.VIEW;
        }
        if ("editGlobalScripts".equals(nativePermission)) {
            return RequiredAccess.EDITOR;
        }
        // Any name not matched above, including null, falls through here because each equals call
        // is made on the literal.
        return RequiredAccess.ANY_EXCEPT_NONE;
    }
}
