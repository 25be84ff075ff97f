// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.controllers;

public interface ChannelAuthorizer {
    boolean isChannelAuthorized(String channelId);
}
