// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core;

/** The cause of a ClientException for an error response: holds the response entity. */
public class EntityException extends Exception {
    private final Object entity;

    public EntityException(Object entity) {
        super(String.valueOf(entity));
        this.entity = entity;
    }

    public Object getEntity() {
        return entity;
    }
}
