// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.plugins;

import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.model.LoginStatus;

import java.awt.Window;

/** The client half of a second login step, built when the server's login status names it. */
public interface MultiFactorAuthenticationClientPlugin {
    LoginStatus authenticate(Window window, Client client, String username, LoginStatus primaryLoginStatus);
}
