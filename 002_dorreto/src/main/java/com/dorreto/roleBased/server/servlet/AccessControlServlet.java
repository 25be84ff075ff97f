/*
 * Serves the "Role-Based Access Control" plugin's endpoints by passing each call to the shared
 * RbacService instance. The plugin name given to the superclass is the same string that the
 * license check sends to LicenseCheck. The role lookup returns an empty JSON object when no role
 * is assigned. Otherwise it maps the Role to a RoleDto and serializes it, and it wraps any failure
 * in a ClientException.
 */
package com.dorreto.roleBased.server.servlet;

import com.dorreto.roleBased.server.license.LicenseCheck;
import com.dorreto.roleBased.server.service.RbacService;
import com.dorreto.roleBased.shared.dto.RoleDto;
import com.dorreto.roleBased.shared.interfaces.AccessControlServletInterface;
import com.dorreto.roleBased.shared.mapper.RoleDtoMapper;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.server.api.SolvelixServlet;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccessControlServlet extends SolvelixServlet implements AccessControlServletInterface {
    private static Logger logger = LogManager.getLogger(AccessControlServlet.class);

    public AccessControlServlet(@Context HttpServletRequest request, @Context SecurityContext sc) {
        super(request, sc, "Role-Based Access Control");
    }

    @Override
    public boolean licenseCheck() {
        return LicenseCheck.execute("Role-Based Access Control");
    }

    @Override
    public Properties getPluginPropertiesRefresh() throws ClientException {
        // The refreshed plugin properties are whatever the RbacService builds when this is called;
        // this method adds no caching.
        return RbacService.getInstance().buildProperties();
    }

    @Override
    public void applyRbacSettings(Properties properties) throws ClientException {
        // The given properties are passed unchanged to the RbacService, and its ClientException
        // reaches the caller.
        RbacService.getInstance().apply(properties);
    }

    /**
     * 获取指定服务器用户 ID 的角色信息
     *
     * @param userId Solvelix 用户 ID
     * @return Role 对象的 JSON 字符串，如果用户没有被分配角色则返回空 JSON
     */
    @Override
    public String getRoleForUserId(Integer userId) throws ClientException {
        try {
            Role role = RbacService.getInstance().getRoleForUserId(userId);
            // A null role is not treated as an error: the caller gets "{}" rather than an
            // exception or a JSON null.
            if (role == null) {
                // 用户没有被分配角色，返回空 JSON 对象
                return "{}";
            }
            // 转换为 DTO 返回给前端
            RoleDto dto = RoleDtoMapper.fromDomain(role);
            return JsonUtils.toJson(dto);
        } catch (Exception e) {
            // Every exception is rewrapped, including a ClientException thrown inside the try.
            // When the message is null the simple class name is used instead, so a message-less
            // NullPointerException gives "Failed to process getRoleForUserId request. Error:
            // NullPointerException".
            throw new ClientException(
                    "Failed to process getRoleForUserId request. Error: " +
                            (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()),
                    e
            );
        }
    }
}
