/*
 * Exposes role names and new-user role assignment by forwarding to the RbacService singleton;
 * getInstance returns null until init has run.
 */
package com.dorreto.roleBased.server.export;

import com.dorreto.roleBased.server.service.RbacService;

import java.util.Map;

public class RbacApiProvider {
    private static volatile RbacApiProvider instance;

    public static RbacApiProvider getInstance() {
        return instance;
    }
    
    public static void init() {
        instance = new RbacApiProvider();
    }
    
    public String getApiVersion() {
        return "1";
    }

    public Map<String, String> getRoleIdToName() {
        return RbacService.getInstance().getRoleIdToName();
    }

    /**
     * The result is whatever RbacService.addUserRole reports; nothing is checked here.
     */
    public boolean assignUserRoleForNewUser(int userId, String roleId) {
        return RbacService.getInstance().addUserRole(userId, roleId);
    }
}
