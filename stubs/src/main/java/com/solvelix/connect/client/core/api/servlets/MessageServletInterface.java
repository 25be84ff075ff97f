// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;

import javax.ws.rs.Path;

@Path("/channels")
public interface MessageServletInterface extends BaseServletInterface {
    @Path("/{channelId}/messages/{messageId}")
    @SolvelixOperation(name = "getMessageContent", display = "Get message content", permission = "viewMessages")
    String getMessageContent(@Param("channelId") String channelId, @Param("messageId") Long messageId) throws ClientException;

    @Path("/{channelId}/messages/_remove")
    @SolvelixOperation(name = "removeMessages", display = "Remove messages", permission = "removeMessages")
    void removeMessages(@Param("channelId") String channelId) throws ClientException;
}
