// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;

import javax.ws.rs.Path;

@Path("/codeTemplates")
public interface CodeTemplateServletInterface extends BaseServletInterface {
    @Path("/codeTemplateLibraries")
    @SolvelixOperation(name = "getCodeTemplateLibraries", display = "Get code template libraries", permission = "viewCodeTemplates")
    java.util.List<String> getCodeTemplateLibraries() throws ClientException;

    @Path("/codeTemplates/{codeTemplateId}")
    @SolvelixOperation(name = "updateCodeTemplate", display = "Update code template", permission = "manageCodeTemplates")
    void updateCodeTemplate(@Param("codeTemplateId") String codeTemplateId) throws ClientException;
}
