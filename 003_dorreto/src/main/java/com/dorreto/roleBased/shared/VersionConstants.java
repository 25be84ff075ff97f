package com.dorreto.roleBased.shared;

/** Constants shared by the plugin. */
public class VersionConstants {
    /** Plugin point name. */
    public static final String PLUGIN_POINT = "Role-Based Access Control";
}
