package com.dorreto.roleBased.shared.mapper;

import com.dorreto.roleBased.shared.model.ChannelScope;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.roleBased.shared.model.ScopeType;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RoleDtoMapperTest {

    @Test
    void roleSurvivesDtoRoundTrip() {
        Role role = new Role("Operators");
        role.setDescription("Runs channels");
        role.setPermission("Channels", "Editor");
        role.setChannelScope(new ChannelScope(ScopeType.SELECTED, Set.of("g1"), Set.of("c1", "c2")));

        Role back = RoleDtoMapper.toDomain(RoleDtoMapper.fromDomain(role));

        assertEquals(role, back);
        assertEquals("Operators", back.getName());
        assertEquals("Runs channels", back.getDescription());
        assertEquals(Map.of("Channels", "Editor"), back.getPermissions());
        assertEquals(role.getChannelScope(), back.getChannelScope());
        assertEquals("No Permission", back.getPermission("Users"));
    }
}
