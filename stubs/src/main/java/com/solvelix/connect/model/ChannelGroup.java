// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.model;

import java.util.List;

/** A channel group; its channels are stubs that carry only the channel id. */
public class ChannelGroup {
    private final String id;
    private final String name;
    private final List<Channel> channels;

    public ChannelGroup(String id, String name, List<Channel> channels) {
        this.id = id;
        this.name = name;
        this.channels = channels;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Channel> getChannels() {
        return channels;
    }
}
