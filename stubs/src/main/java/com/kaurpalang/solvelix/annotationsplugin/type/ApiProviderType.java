// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.kaurpalang.solvelix.annotationsplugin.type;

public enum ApiProviderType {
    SERVLET_INTERFACE, SERVER_CLASS
}
