/*
 * Keeps operation-to-permission mappings in a HashMap keyed by operation name. The first
 * registration wins unless a later one asks to overwrite, and readers get an unmodifiable live
 * view of the map.
 */
package com.dorreto.roleBased.server.registry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultOperationPermissionRegistry implements OperationPermissionRegistry {

    private final Logger logger = LogManager.getLogger(getClass());
    private final Map<String, OperationPermission> byOperationName = new HashMap<>();

    @Override
    public void register(String operationName, Module module, String nativePermission) {
        // Defaults to keeping any existing entry.
        register(operationName, module, nativePermission, false);
    }

    @Override
    public void register(String operationName, Module module, String nativePermission, boolean overwrite) {
        OperationPermission meta = new OperationPermission(module, nativePermission);
        OperationPermission old = byOperationName.get(operationName);

        if (old == null) {
            byOperationName.put(operationName, meta);
            return;
        }

        // Overwrites are logged at warn and skips at debug, each showing the old and incoming
        // module and permission.
        if (overwrite) {
            byOperationName.put(operationName, meta);
            logger.warn("Operation '{}' overwritten: old[module={}, permission={}] -> new[module={}, permission={}]",
                    operationName,
                    old.getModule(), old.getNativePermission(),
                    module, nativePermission);
        } else {
            logger.debug("Operation '{}' already registered, skip (existing[module={}, permission={}], incoming[module={}, permission={}])",
                    operationName,
                    old.getModule(), old.getNativePermission(),
                    module, nativePermission);
        }
    }

    @Override
    public void unregister(String operationName) {
        // Removing an unknown name does nothing.
        byOperationName.remove(operationName);
    }

    @Override
    public OperationPermission getPermission(String operationName) {
        // Returns null for operations never registered or since unregistered.
        return byOperationName.get(operationName);
    }

    @Override
    public Map<String, OperationPermission> getAll() {
        // The view reflects later register and unregister calls but rejects changes made through
        // it.
        return Collections.unmodifiableMap(byOperationName);
    }
}
