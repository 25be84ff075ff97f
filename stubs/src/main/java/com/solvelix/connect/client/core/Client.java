// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core;

import com.solvelix.connect.client.core.api.servlets.ChannelGroupServletInterface;
import com.solvelix.connect.client.core.api.servlets.ChannelServletInterface;
import com.solvelix.connect.client.core.api.servlets.ExtensionServletInterface;
import com.solvelix.connect.client.core.api.servlets.UserServletInterface;
import com.solvelix.connect.model.Channel;
import com.solvelix.connect.model.ChannelGroup;
import com.solvelix.connect.model.ExtendedLoginStatus;
import com.solvelix.connect.model.LoginStatus;
import com.solvelix.connect.model.User;
import com.solvelix.connect.plugins.MultiFactorAuthenticationClientPlugin;
import com.solvelix.connect.server.api.ServletInvoker;
import com.solvelix.connect.server.controllers.UserController;

import java.awt.Window;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The administrator's connection to the server. Servlet calls go in-process to the server end
 * ({@link ServletInvoker}) with the session's user, as the host's HTTP transport would.
 */
public class Client {
    private User sessionUser;

    public <T> T getServlet(Class<T> servletInterface) {
        return getServlet(servletInterface, null, null);
    }

    public <T> T getServlet(Class<T> servletInterface, Operation.ExecuteType executeType, Map<String, List<String>> customHeaders) {
        return servletInterface.cast(Proxy.newProxyInstance(servletInterface.getClassLoader(), new Class<?>[] {servletInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    return ServletInvoker.invoke(servletInterface, method, args, sessionUser, customHeaders);
                }));
    }

    /**
     * Logs in; a status that names a client plug-in class hands the login to that plug-in, as the
     * host's login window does. The session starts when the final status is a success.
     */
    public LoginStatus login(String username, String password, Window window) throws ClientException {
        LoginStatus status = getServlet(UserServletInterface.class).login(username, password);
        if (status instanceof ExtendedLoginStatus && ((ExtendedLoginStatus) status).getClientPluginClass() != null) {
            try {
                MultiFactorAuthenticationClientPlugin plugin = (MultiFactorAuthenticationClientPlugin) Class
                        .forName(((ExtendedLoginStatus) status).getClientPluginClass()).getConstructor().newInstance();
                status = plugin.authenticate(window, this, username, status);
            } catch (ReflectiveOperationException e) {
                throw new ClientException("Unable to load the login plug-in: " + e.getMessage(), e);
            }
        }
        // The server opens the session for the user it authenticated, and ends it on a failed login.
        try {
            sessionUser = status.getStatus() == LoginStatus.Status.FAIL ? null : UserController.getInstance().getUser(null, username);
        } catch (ControllerException e) {
            throw new ClientException(e.getMessage(), e);
        }
        return status;
    }

    public User getCurrentUser() throws ClientException {
        return getServlet(UserServletInterface.class).getCurrentUser();
    }

    public void setUserPreference(Integer userId, String name, String value) throws ClientException {
        getServlet(UserServletInterface.class).setUserPreference(userId, name, value);
    }

    public Properties getPluginProperties(String pluginName) throws ClientException {
        return getServlet(ExtensionServletInterface.class).getPluginProperties(pluginName);
    }

    public void setPluginProperties(String pluginName, Properties properties) throws ClientException {
        getServlet(ExtensionServletInterface.class).setPluginProperties(pluginName, properties);
    }

    public List<ChannelGroup> getAllChannelGroups() throws ClientException {
        return getServlet(ChannelGroupServletInterface.class).getChannelGroups(null);
    }

    public List<Channel> getChannels(Set<String> channelIds) throws ClientException {
        return getServlet(ChannelServletInterface.class).getChannels(channelIds);
    }
}
