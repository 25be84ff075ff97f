// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;

import javax.ws.rs.Path;

@Path("/alerts")
public interface AlertServletInterface extends BaseServletInterface {
    @Path("/")
    @SolvelixOperation(name = "getAlerts", display = "Get alerts", permission = "viewAlerts")
    java.util.List<String> getAlerts() throws ClientException;

    @Path("/{alertId}")
    @SolvelixOperation(name = "removeAlert", display = "Remove alert", permission = "manageAlerts")
    void removeAlert(@Param("alertId") String alertId) throws ClientException;
}
