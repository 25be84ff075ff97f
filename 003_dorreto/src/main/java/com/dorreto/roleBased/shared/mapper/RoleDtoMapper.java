/*
 * Converts roles between the wire form, which has a string id, and the domain form, which has a
 * UUID id, one at a time or as lists. The list methods call the single-item methods and drop any
 * element that maps to null, so a null entry in the input is missing from the output. A null or
 * empty list yields an immutable empty list.
 */
package com.dorreto.roleBased.shared.mapper;

import com.dorreto.roleBased.shared.dto.RoleDto;
import com.dorreto.roleBased.shared.model.ChannelScope;
import com.dorreto.roleBased.shared.model.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Mapper to convert between Role domain models and DTOs.
 */
public final class RoleDtoMapper {

    private RoleDtoMapper() {}

    // -------------------- DTO -> Domain --------------------

    public static Role toDomain(RoleDto dto) {
        if (dto == null) return null;

        // A null or empty id becomes a null UUID; any other text must be a valid UUID, or
        // UUID.fromString throws IllegalArgumentException, for example on "abc".
        UUID id = (dto.id != null && !dto.id.isEmpty())
                ? UUID.fromString(dto.id)
                : null;

        return new Role(
                id,
                dto.name,
                dto.description,
                dto.permissions,
                dto.channelScope
        );
    }

    public static List<Role> toDomainList(List<RoleDto> dtos) {
        // The empty-list result is immutable, so callers must not add to it.
        if (dtos == null || dtos.isEmpty()) return Collections.emptyList();

        List<Role> out = new ArrayList<Role>(dtos.size());
        for (RoleDto dto : dtos) {
            Role r = toDomain(dto);
            if (r != null) out.add(r);
        }
        return out;
    }

    // -------------------- Domain -> DTO --------------------

    public static RoleDto fromDomain(Role role) {
        if (role == null) return null;

        RoleDto dto = new RoleDto();
        dto.id = role.getId() != null ? role.getId().toString() : null;
        dto.name = role.getName();
        dto.description = role.getDescription();
        dto.permissions = role.getPermissions();

        // Defensive copy of scope to avoid shared mutability across layers
        ChannelScope cs = role.getChannelScope();
        dto.channelScope = (cs != null)
                ? new ChannelScope(cs.getType(), cs.getGroupIds(), cs.getChannelIds())
                : null;

        return dto;
    }

    public static List<RoleDto> fromDomainList(List<Role> roles) {
        if (roles == null || roles.isEmpty()) return Collections.emptyList();

        List<RoleDto> out = new ArrayList<RoleDto>(roles.size());
        for (Role role : roles) {
            RoleDto dto = fromDomain(role);
            if (dto != null) out.add(dto);
        }
        return out;
    }
}
