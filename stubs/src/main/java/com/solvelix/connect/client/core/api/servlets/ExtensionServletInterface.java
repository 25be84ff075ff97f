// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;
import java.util.Properties;

import javax.ws.rs.Path;

@Path("/extensions")
public interface ExtensionServletInterface extends BaseServletInterface {
    @Path("/{extensionName}/properties")
    @SolvelixOperation(name = "getPluginProperties", display = "Get plugin properties")
    Properties getPluginProperties(@Param("extensionName") String extensionName) throws ClientException;

    @Path("/{extensionName}/properties")
    @SolvelixOperation(name = "setPluginProperties", display = "Set plugin properties", permission = "manageExtensions")
    void setPluginProperties(@Param("extensionName") String extensionName, @Param("properties") Properties properties) throws ClientException;
}
