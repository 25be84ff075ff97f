// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;

import javax.ws.rs.Path;

@Path("/databaseTasks")
public interface DatabaseTaskServletInterface extends BaseServletInterface {
    @Path("/")
    @SolvelixOperation(name = "getDatabaseTasks", display = "Get database tasks", permission = "viewDatabaseTasks")
    java.util.List<String> getDatabaseTasks() throws ClientException;

    @Path("/{databaseTaskId}/_run")
    @SolvelixOperation(name = "runDatabaseTask", display = "Run database task", permission = "manageDatabaseTasks")
    void runDatabaseTask(@Param("databaseTaskId") String databaseTaskId) throws ClientException;
}
