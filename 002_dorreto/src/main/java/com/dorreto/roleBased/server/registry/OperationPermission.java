/*
 * Immutable pair of the module an operation belongs to and the permission name that guards it,
 * which the registry stores per operation name.
 */
package com.dorreto.roleBased.server.registry;

public class OperationPermission {
    private final Module module;
    private final String nativePermission;

    public OperationPermission(Module module, String nativePermission) {
        this.module = module;
        this.nativePermission = nativePermission;
    }

    public Module getModule() { 
        return module; 
    }
    
    public String getNativePermission() { 
        return nativePermission; 
    }
    
}
