package com.dorreto.roleBased.shared.model;

/**
 * Access level for a permission → none, view (read-only) or editor (modify).
 */
public final class AccessMode {
    /**
     * These are plain String constants, so compare them with equals, not ==.
     */
    public static final String NONE = "No Permission";
    public static final String VIEW = "View";
    public static final String EDITOR = "Editor";

    private AccessMode() {}
}
