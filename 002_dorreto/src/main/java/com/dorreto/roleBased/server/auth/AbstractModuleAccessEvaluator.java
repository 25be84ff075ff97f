/*
 * Decides whether a user may run an operation on a module. Subclasses turn the operation's native
 * permission into a required access level. The user's role supplies the mode granted under the
 * module's permission key, and allows compares the two.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.Module;
import com.dorreto.roleBased.server.registry.OperationPermission;
import com.dorreto.roleBased.server.service.RbacService;
import com.dorreto.roleBased.shared.model.Role;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractModuleAccessEvaluator implements ModuleAccessEvaluator {
    private final Logger logger = LogManager.getLogger(getClass());

    protected final Module module;

    protected AbstractModuleAccessEvaluator(Module module) {
        this.module = module;
    }

    @Override
    public boolean checkAccess(Integer userId, OperationPermission opPerm) {
        // A null operation permission grants access before any role lookup.
        if (opPerm == null) {
           return true; 
        }
        RequiredAccess requiredMode = mapToRequiredMode(opPerm.getNativePermission());
        Role role = RbacService.getInstance().getRoleForUserId(userId);
        if (role == null) {
            return false;
        }
        String key = getPermissionKey();
        // A null or blank key leaves the module ungated, so any user with a role passes.
        if (key == null || key.trim().isEmpty()) {
            return true;
        }
        String grantedMode = role.getPermission(key);
        return allows(grantedMode, requiredMode);
    }

    protected abstract RequiredAccess mapToRequiredMode(String nativePermission);

    protected String getPermissionKey() {
        return module.getPermissionKey();
    }

    protected boolean allows(String grantedMode, RequiredAccess requiredMode) {
        // A null or unrecognised granted mode still passes here; only the exact string "No
        // Permission" is refused.
        if (requiredMode == RequiredAccess.ANY_EXCEPT_NONE) {
            return !"No Permission".equals(grantedMode);
        }
        if ("No Permission".equals(grantedMode)) {
            return false;
        }
        // Editor implies View, so VIEW accepts both, while a null granted mode fails.
        if (requiredMode == RequiredAccess.VIEW) {
            return "View".equals(grantedMode) || "Editor".equals(grantedMode);
        }
        if (requiredMode == RequiredAccess.EDITOR) {
            return "Editor".equals(grantedMode);
        }
        return false; // Deny unknown mode
    }
}
