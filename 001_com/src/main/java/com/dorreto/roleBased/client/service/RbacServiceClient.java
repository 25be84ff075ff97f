/*
 * Wraps the access-control servlet, which it reaches through the platform client held by the main
 * frame, and adapts the servlet's answers for callers. One shared instance comes from getInstance,
 * and every call looks the servlet up again through getServlet rather than keeping it. A role
 * lookup turns the servlet's JSON string into a RoleDto and then into a domain Role, and an empty
 * body means no role. A client failure whose cause carries a response entity becomes an
 * RbacClientException holding a parsed ErrorResponse.
 */
package com.dorreto.roleBased.client.service;

import com.dorreto.roleBased.client.exception.RbacClientException;
import com.dorreto.roleBased.shared.dto.RoleDto;
import com.dorreto.ssl.shared.dto.response.ErrorResponse;
import com.dorreto.roleBased.shared.interfaces.AccessControlServletInterface;
import com.dorreto.roleBased.shared.mapper.RoleDtoMapper;
import com.dorreto.roleBased.shared.model.Role;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.EntityException;
import com.solvelix.connect.client.ui.PlatformUI;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RbacServiceClient {

    /**
     * Created lazily by the first getInstance call; the class-level lock stops two concurrent
     * first calls from each building an instance.
     */
    private static RbacServiceClient instance = null;
    private final Logger logger = LogManager.getLogger(getClass());

    public static RbacServiceClient getInstance() {
        synchronized (RbacServiceClient.class) {
            if (instance == null) {
                instance = new RbacServiceClient();
            }
            return instance;
        }
    }

    /**
     * Returns false instead of throwing when the servlet lookup or the call fails, so to callers a
     * failure looks the same as a failed check.
     */
    public boolean licenseCheck() {
        try {
            return getServlet().licenseCheck();
        } catch (Exception e) {
            logger.error("Unexpected error: " + e.getMessage());
            return false;
        }
    }

    /**
     * ClientException passes straight through here, without its error entity being parsed.
     */
    public void applyRbacSettings(Properties properties) throws ClientException {
        getServlet().applyRbacSettings(properties);
    }

    public Properties getPluginPropertiesRefresh() throws ClientException {
        try {
            return getServlet().getPluginPropertiesRefresh();
        } catch (ClientException e) {
            // rethrowParsedClientError always throws; any non-client exception is wrapped as an
            // unchecked RuntimeException below.
            rethrowParsedClientError(e);
            return null; // unreachable
        } catch (Exception e) {
            throw new RuntimeException("Failed to get Plugin Properties Refresh", e);
        }
    }

    public Role getRoleForUserId(Integer userId) throws ClientException {
        try {
            String response = getServlet().getRoleForUserId(userId);
            // A null, blank or "{}" body (after trimming) means the user has no role, so null is
            // returned instead of mapping an empty DTO.
            if (response == null || response.trim().isEmpty() || "{}".equals(response.trim())) {
                return null;
            }
            RoleDto dto = JsonUtils.fromJson(response, RoleDto.class);
            return RoleDtoMapper.toDomain(dto);
        } catch (ClientException e) {
            rethrowParsedClientError(e);
            return null; // unreachable
        } catch (Exception e) {
            throw new RuntimeException("Failed to get role by user id", e);
        }
    }

    /**
     * Resolved on every call, so PlatformUI.SOLVELIX_FRAME and its client must be set up before
     * any method here runs.
     */
    private AccessControlServletInterface getServlet() {
        Client client = PlatformUI.SOLVELIX_FRAME.solvelixClient;
        return client.getServlet(AccessControlServletInterface.class);
    }

    private void rethrowParsedClientError(ClientException e) throws ClientException {
        rethrowParsedClientError(e, true);
    }

    /**
     * Always ends by throwing. An EntityException cause gives an RbacClientException with the
     * parsed ErrorResponse, or with an UNPARSEABLE_RESPONSE error if parsing fails. Any other
     * cause rethrows e unchanged, and logError controls only logging.
     */
    private void rethrowParsedClientError(ClientException e, boolean logError) throws ClientException {
        Throwable cause = e.getCause();
        if (cause instanceof EntityException) {
            String rawEntity = (String) ((EntityException) cause).getEntity();
            ErrorResponse error;
            try {
                error = JsonUtils.fromJson(rawEntity, ErrorResponse.class);
                if (logError) {
                    logger.error("Parsed API error: " + JsonUtils.toJson(error));
                }
            } catch (Exception parseEx) {
                if (logError) {
                    logger.error("Failed to parse server error response: " + rawEntity, parseEx);
                }
                error = new ErrorResponse("UNPARSEABLE_RESPONSE", "Failed to parse server error");
            }
            throw new RbacClientException(error, e);
        }
        // If it's not an EntityException, rethrow the original client exception
        throw e;
    }
}
