// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;

import javax.ws.rs.Path;

@Path("/channels")
public interface EngineServletInterface extends BaseServletInterface {
    @Path("/{channelId}/_deploy")
    @SolvelixOperation(name = "deployChannels", display = "Deploy channels", permission = "deployUndeployChannels")
    void deployChannel(@Param("channelId") String channelId) throws ClientException;
}
