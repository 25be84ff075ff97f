// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;
import com.solvelix.connect.model.Channel;

import java.util.List;
import java.util.Set;

import javax.ws.rs.Path;

@Path("/channels")
public interface ChannelServletInterface extends BaseServletInterface {
    @Path("/")
    @SolvelixOperation(name = "getChannels", display = "Get channels", permission = "viewChannels")
    List<Channel> getChannels(@Param("channelIds") Set<String> channelIds) throws ClientException;

    @Path("/_update")
    @SolvelixOperation(name = "updateChannel", display = "Update channel", permission = "manageChannels")
    void updateChannel(@Param("channel") Channel channel) throws ClientException;
}
