// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.servlets.ExtensionServletInterface;
import com.solvelix.connect.server.api.SolvelixServlet;
import com.solvelix.connect.server.controllers.ExtensionController;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

public class ExtensionServlet extends SolvelixServlet implements ExtensionServletInterface {
    public ExtensionServlet(@Context HttpServletRequest request, @Context SecurityContext sc) {
        super(request, sc, null);
    }

    @Override
    public Properties getPluginProperties(String extensionName) throws ClientException {
        return UserServlet.call(() -> ExtensionController.getInstance().getPluginProperties(extensionName));
    }

    @Override
    public void setPluginProperties(String extensionName, Properties properties) throws ClientException {
        UserServlet.call(() -> {
            ExtensionController.getInstance().setPluginProperties(extensionName, properties);
            return null;
        });
    }
}
