/*
 * Contract for a store mapping operation names to their module and permission, with registering,
 * removal, single lookup and a full map view.
 */
package com.dorreto.roleBased.server.registry;

import java.util.Map;

public interface OperationPermissionRegistry {

    void register(String operationName, Module module, String nativePermission);

    void register(String operationName, Module module, String nativePermission, boolean overwrite);

    void unregister(String operationName);

    OperationPermission getPermission(String operationName);

    Map<String, OperationPermission> getAll();

}
