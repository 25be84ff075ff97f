// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;

import javax.ws.rs.Path;

@Path("/channels/statuses")
public interface ChannelStatusServletInterface extends BaseServletInterface {
    @Path("/{channelId}/_start")
    @SolvelixOperation(name = "startChannel", display = "Start channel", permission = "startStopChannels")
    void startChannel(@Param("channelId") String channelId) throws ClientException;
}
