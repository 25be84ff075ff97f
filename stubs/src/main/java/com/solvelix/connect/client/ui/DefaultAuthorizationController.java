// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui;

/** Client-side task checks; allows everything unless a plug-in supplies a stricter subclass. */
public class DefaultAuthorizationController {
    private static final String SECURE_CONTROLLER = "com.solvelix.connect.plugins.auth.client.SecureAuthorizationController";

    /** The host uses the plug-in's controller when its class is on the class path. */
    static DefaultAuthorizationController create() {
        DefaultAuthorizationController controller;
        try {
            controller = (DefaultAuthorizationController) Class.forName(SECURE_CONTROLLER).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            controller = new DefaultAuthorizationController();
        }
        controller.initialize();
        return controller;
    }

    public void initialize() {
    }

    public boolean checkTask(String taskGroup, String taskName) {
        return true;
    }
}
