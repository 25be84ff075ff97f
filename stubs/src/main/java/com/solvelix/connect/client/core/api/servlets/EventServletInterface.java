// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;

import javax.ws.rs.Path;

@Path("/events")
public interface EventServletInterface extends BaseServletInterface {
    @Path("/")
    @SolvelixOperation(name = "getEvents", display = "Get events", permission = "viewEvents")
    java.util.List<String> getEvents() throws ClientException;

    @Path("/_removeAll")
    @SolvelixOperation(name = "removeAllEvents", display = "Remove all events", permission = "removeEvents")
    void removeAllEvents() throws ClientException;
}
