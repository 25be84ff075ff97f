// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.servlets;

import com.solvelix.connect.client.core.api.servlets.ChannelGroupServletInterface;
import com.solvelix.connect.model.ChannelGroup;
import com.solvelix.connect.server.api.SolvelixServlet;
import com.solvelix.connect.server.controllers.ChannelController;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

public class ChannelGroupServlet extends SolvelixServlet implements ChannelGroupServletInterface {
    public ChannelGroupServlet(@Context HttpServletRequest request, @Context SecurityContext sc) {
        super(request, sc, null);
    }

    @Override
    public List<ChannelGroup> getChannelGroups(Set<String> channelGroupIds) {
        return ChannelController.getInstance().getChannelGroups(channelGroupIds);
    }
}
