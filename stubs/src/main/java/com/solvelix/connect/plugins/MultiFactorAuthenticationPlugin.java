// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.plugins;

import com.solvelix.connect.model.LoginStatus;

/** A server plug-in the login path asks after the password check. */
public abstract class MultiFactorAuthenticationPlugin implements ServicePlugin {
    public abstract LoginStatus authenticate(String username, LoginStatus primaryStatus);

    public abstract LoginStatus authenticate(String username, LoginStatus primaryStatus, String serverURL);

    /** Called with the X-Solvelix-Login-Data header of a repeated login. */
    public abstract LoginStatus authenticate(String loginData);
}
