package com.dorreto.roleBased.shared.dto;

import com.dorreto.roleBased.shared.model.ChannelScope;

import java.util.Map;

/**
 * Data Transfer Object for Role entities
 * Used for client-server communication
 */
public class RoleDto {
    /**
     * Null or empty id maps to a null UUID; any other text must parse as a UUID.
     */
    public String id; // String representation of UUID
    public String name;
    public String description;
    public Map<String, String> permissions;
    public ChannelScope channelScope;
}
