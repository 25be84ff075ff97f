// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.api;

import com.solvelix.connect.model.User;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

/** Base of every servlet: knows the extension it belongs to and the logged-in user of the request. */
public abstract class SolvelixServlet {
    /** Request attribute holding the logged-in user. */
    public static final String SESSION_USER = "solvelix.user";

    protected final HttpServletRequest request;
    private final String extensionName;
    private final Integer currentUserId;

    public SolvelixServlet(HttpServletRequest request, SecurityContext sc, String extensionName) {
        this(request, sc, extensionName, true);
    }

    /** With initLogin, a request with no logged-in user is refused (401). */
    public SolvelixServlet(HttpServletRequest request, SecurityContext sc, String extensionName, boolean initLogin) {
        this.request = request;
        this.extensionName = extensionName;
        User user = (User) request.getAttribute(SESSION_USER);
        if (initLogin && user == null) {
            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        }
        this.currentUserId = user == null ? null : user.getId();
    }

    public String getExtensionName() {
        return extensionName;
    }

    public Integer getCurrentUserId() {
        return currentUserId;
    }
}
