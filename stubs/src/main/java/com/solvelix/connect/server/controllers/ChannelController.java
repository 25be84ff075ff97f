// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.controllers;

import com.solvelix.connect.model.Channel;
import com.solvelix.connect.model.ChannelGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Channels and channel groups, in memory. */
public class ChannelController {
    private static final ChannelController INSTANCE = new ChannelController();
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();
    private final Map<String, ChannelGroup> groups = new ConcurrentHashMap<>();

    public static ChannelController getInstance() {
        return INSTANCE;
    }

    /** The channels with these ids, or all channels when the ids are null. */
    public List<Channel> getChannels(Set<String> channelIds) {
        return select(channels, channelIds);
    }

    /** The groups with these ids, or all groups when the ids are null. */
    public List<ChannelGroup> getChannelGroups(Set<String> groupIds) {
        return select(groups, groupIds);
    }

    public void updateChannel(Channel channel) {
        channels.put(channel.getId(), channel);
    }

    public void updateChannelGroup(ChannelGroup group) {
        groups.put(group.getId(), group);
    }

    private static <T> List<T> select(Map<String, T> all, Set<String> ids) {
        List<T> result = new ArrayList<>();
        all.forEach((id, item) -> {
            if (ids == null || ids.contains(id)) {
                result.add(item);
            }
        });
        return result;
    }
}
