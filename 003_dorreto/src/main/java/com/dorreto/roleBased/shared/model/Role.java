package com.dorreto.roleBased.shared.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * A named set of permissions (group → AccessMode level) with an optional channel scope.
 * Roles are equal when their ids are equal; a null scope means all channels.
 */
public class Role {
    private final UUID id;
    private String name;
    private String description;
    private final Map<String, String> permissions;
    private ChannelScope channelScope;

    /** A new role with a fresh random id and no permissions. */
    public Role(String name) {
        this(UUID.randomUUID(), name, null, null, null);
    }

    public Role(UUID id, String name, String description, Map<String, String> permissions, ChannelScope channelScope) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.permissions = (permissions != null) ? new HashMap<String, String>(permissions) : new HashMap<String, String>();
        this.channelScope = channelScope;
    }

    public UUID getId() { return id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    /** The live map; RoleDtoMapper and the client permission checks read it as is. */
    public Map<String, String> getPermissions() { return permissions; }

    /** A group without an entry has no permission. */
    public String getPermission(String group) {
        return permissions.getOrDefault(group, AccessMode.NONE);
    }

    public void setPermission(String group, String level) { permissions.put(group, level); }

    public ChannelScope getChannelScope() { return channelScope; }
    public void setChannelScope(ChannelScope channelScope) { this.channelScope = channelScope; }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Role)) return false;
        return Objects.equals(id, ((Role) o).id);
    }

    @Override public int hashCode() {
        return Objects.hashCode(id);
    }
}
