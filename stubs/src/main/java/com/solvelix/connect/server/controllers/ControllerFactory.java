// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.controllers;

/** Hands out the host's controllers; the start installs a plug-in's authorization controller. */
public class ControllerFactory {
    private static final ControllerFactory FACTORY = new ControllerFactory();
    private AuthorizationController authorizationController = new AuthorizationController();

    public static ControllerFactory getFactory() {
        return FACTORY;
    }

    public ConfigurationController createConfigurationController() {
        return ConfigurationController.getInstance();
    }

    public UserController createUserController() {
        return UserController.getInstance();
    }

    public EventController createEventController() {
        return EventController.getInstance();
    }

    public AuthorizationController createAuthorizationController() {
        return authorizationController;
    }

    public void setAuthorizationController(AuthorizationController authorizationController) {
        this.authorizationController = authorizationController;
    }
}
