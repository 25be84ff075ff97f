// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;

import javax.ws.rs.Path;

@Path("/channels/statistics")
public interface ChannelStatisticsServletInterface extends BaseServletInterface {
    @Path("/{channelId}")
    @SolvelixOperation(name = "getStatistics", display = "Get statistics", permission = "viewDashboard")
    java.util.Map<String, Long> getStatistics(@Param("channelId") String channelId) throws ClientException;

    @Path("/{channelId}/_clear")
    @SolvelixOperation(name = "clearStatistics", display = "Clear statistics", permission = "clearStatistics")
    void clearStatistics(@Param("channelId") String channelId) throws ClientException;
}
