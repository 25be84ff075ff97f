/*
 * Maps the global script read and write operations to Channels permissions, replacing any earlier
 * registration of those names.
 */
package com.dorreto.roleBased.server.registry;

public final class ChannelOperations {
  public static void register(OperationPermissionRegistry r) {
    r.register("getGlobalScripts", Module.CHANNELS, "viewGlobalScripts", true);
    r.register("setGlobalScripts", Module.CHANNELS, "editGlobalScripts", true);
  }
}
