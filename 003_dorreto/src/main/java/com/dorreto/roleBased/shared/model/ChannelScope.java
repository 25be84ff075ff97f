/*
 * Holds a role's channel visibility: a scope type plus sets of group ids and channel ids. Each
 * constructor and setter replaces null with an empty set or ScopeType.ALL and copies any incoming
 * set, and the set getters return copies, so outside code never holds the internal sets. Equality
 * compares the type and both sets by content.
 */
package com.dorreto.roleBased.shared.model;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Scope of channel visibility for a Role.
 * ALL = unrestricted; SELECTED = limited to specific groups and/or channels.
 */
public class ChannelScope {
    private ScopeType type;
    private Set<String> groupIds;
    private Set<String> channelIds;

    public ChannelScope() {
        this.type = ScopeType.ALL;
        this.groupIds = new HashSet<String>();
        this.channelIds = new HashSet<String>();
    }

    public ChannelScope(ScopeType type, Set<String> groupIds, Set<String> channelIds) {
        // A null type falls back to ALL, the unrestricted scope, so type is never null.
        this.type = (type != null) ? type : ScopeType.ALL;
        this.groupIds = (groupIds != null) ? new HashSet<String>(groupIds) : new HashSet<String>();
        this.channelIds = (channelIds != null) ? new HashSet<String>(channelIds) : new HashSet<String>();
    }

    public ScopeType getType() { return type; }

    public void setType(ScopeType type) {
        this.type = (type != null) ? type : ScopeType.ALL;
    }

    public Set<String> getGroupIds() {
        // Adding to the returned copy does not change this scope; call setGroupIds to update it.
        return new HashSet<String>(groupIds);
    }

    public void setGroupIds(Set<String> groupIds) {
        this.groupIds = (groupIds != null) ? new HashSet<String>(groupIds) : new HashSet<String>();
    }

    public Set<String> getChannelIds() {
        return new HashSet<String>(channelIds);
    }

    public void setChannelIds(Set<String> channelIds) {
        this.channelIds = (channelIds != null) ? new HashSet<String>(channelIds) : new HashSet<String>();
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChannelScope)) return false;
        ChannelScope that = (ChannelScope) o;
        return type == that.type
            && Objects.equals(groupIds, that.groupIds)
            && Objects.equals(channelIds, that.channelIds);
    }

    @Override public int hashCode() {
        return Objects.hash(type, groupIds, channelIds);
    }
}
