// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api.servlets;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.core.api.BaseServletInterface;
import com.solvelix.connect.client.core.api.Param;
import com.solvelix.connect.client.core.api.SolvelixOperation;
import com.solvelix.connect.model.LoginStatus;
import com.solvelix.connect.model.User;

import javax.ws.rs.Path;

@Path("/users")
public interface UserServletInterface extends BaseServletInterface {
    @Path("/_login")
    @SolvelixOperation(name = "login", display = "Login")
    LoginStatus login(@Param("username") String username, @Param(value = "password", excludeFromAudit = true) String password) throws ClientException;

    @Path("/current")
    @SolvelixOperation(name = "getCurrentUser", display = "Get current user")
    User getCurrentUser() throws ClientException;

    @Path("/{userId}/preferences/{name}")
    @SolvelixOperation(name = "setUserPreference", display = "Set user preference", permission = "manageUsers")
    void setUserPreference(@Param("userId") Integer userId, @Param("name") String name, @Param("value") String value) throws ClientException;
}
