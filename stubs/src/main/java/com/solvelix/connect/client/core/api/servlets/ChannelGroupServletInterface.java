// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;
import com.solvelix.connect.model.ChannelGroup;

import java.util.List;
import java.util.Set;

import javax.ws.rs.Path;

@Path("/channelgroups")
public interface ChannelGroupServletInterface extends BaseServletInterface {
    @Path("/")
    @SolvelixOperation(name = "getChannelGroups", display = "Get channel groups", permission = "viewChannelGroups")
    List<ChannelGroup> getChannelGroups(@Param("channelGroupIds") Set<String> channelGroupIds) throws ClientException;
}
