// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.ControllerException;
import com.solvelix.connect.client.core.api.servlets.UserServletInterface;
import com.solvelix.connect.model.LoginStatus;
import com.solvelix.connect.model.User;
import com.solvelix.connect.plugins.MultiFactorAuthenticationPlugin;
import com.solvelix.connect.plugins.ServicePlugin;
import com.solvelix.connect.server.api.DontCheckAuthorized;
import com.solvelix.connect.server.api.SolvelixServlet;
import com.solvelix.connect.server.controllers.ExtensionController;
import com.solvelix.connect.server.controllers.UserController;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

public class UserServlet extends SolvelixServlet implements UserServletInterface {
    public static final String LOGIN_DATA = "X-Solvelix-Login-Data";

    public UserServlet(@Context HttpServletRequest request, @Context SecurityContext sc) {
        super(request, sc, null, !request.getRequestURI().endsWith("/_login"));
    }

    /**
     * Checks the password, then asks each loaded multi-factor plug-in. A repeated login that carries
     * the login-data header is decided by the plug-ins from that data alone.
     */
    @Override
    @DontCheckAuthorized
    public LoginStatus login(String username, String password) throws ClientException {
        String loginData = request.getHeader(LOGIN_DATA);
        try {
            LoginStatus status = loginData == null ? UserController.getInstance().authorizeUser(username, password) : null;
            for (ServicePlugin plugin : ExtensionController.getInstance().getServicePlugins()) {
                if (plugin instanceof MultiFactorAuthenticationPlugin) {
                    MultiFactorAuthenticationPlugin mfa = (MultiFactorAuthenticationPlugin) plugin;
                    status = loginData == null ? mfa.authenticate(username, status, request.getRequestURL().toString()) : mfa.authenticate(loginData);
                }
            }
            return status != null ? status : new LoginStatus(LoginStatus.Status.FAIL, "No multi-factor plug-in took the login data.");
        } catch (ControllerException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /** Any logged-in user may read his own record, whatever his role. */
    @Override
    @DontCheckAuthorized
    public User getCurrentUser() throws ClientException {
        return call(() -> UserController.getInstance().getUser(getCurrentUserId(), null));
    }

    @Override
    public void setUserPreference(Integer userId, String name, String value) throws ClientException {
        call(() -> {
            UserController.getInstance().setUserPreference(userId, name, value);
            return null;
        });
    }

    interface ControllerCall<T> {
        T run() throws ControllerException;
    }

    static <T> T call(ControllerCall<T> call) throws ClientException {
        try {
            return call.run();
        } catch (ControllerException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }
}
