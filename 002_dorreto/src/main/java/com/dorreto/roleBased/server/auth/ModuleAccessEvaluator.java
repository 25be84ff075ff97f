/*
 * Contract for a per-module check of whether a user may perform an operation.
 */
package com.dorreto.roleBased.server.auth;

import com.dorreto.roleBased.server.registry.OperationPermission;

public interface ModuleAccessEvaluator {
    boolean checkAccess(Integer userId, OperationPermission opPerm);
}
