// Stand-in for the host engine's start (not the real host): see shared HOST.md and README.
package com.solvelix.connect;

import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.client.ui.LoadedExtensions;
import com.solvelix.connect.model.User;
import com.solvelix.connect.plugins.ClientPlugin;
import com.solvelix.connect.plugins.ServicePlugin;
import com.solvelix.connect.plugins.SettingsPanelPlugin;
import com.solvelix.connect.server.api.SolvelixServlet;
import com.solvelix.connect.server.controllers.AuthorizationController;
import com.solvelix.connect.server.controllers.ControllerFactory;
import com.solvelix.connect.server.controllers.ExtensionController;
import com.solvelix.connect.server.controllers.UserController;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Does the host's part and no more: loads the server plug-ins (init, start) and registers their
 * servlets and authorization controller as their descriptors name them, logs the administrator in,
 * then loads the client plug-ins and opens the administrator window with their settings tabs.
 */
public final class Start {
    private static final Logger logger = LogManager.getLogger(Start.class);

    private static final String[] SERVER_PLUGINS = {
        "com.dorreto.licensemanager.server.plugin.LicenseManagerPlugin",
        "com.dorreto.roleBased.server.plugin.AccessControlServicePlugin",
        "com.dorreto.ssl.server.plugin.SSLSettingsServicePlugin",
    };
    private static final String[][] SERVLETS = {
        {"com.dorreto.roleBased.shared.interfaces.AccessControlServletInterface", "com.dorreto.roleBased.server.servlet.AccessControlServlet"},
        {"com.dorreto.solvelix.plugins.auth.cognito.CognitoAuthenticatorServletInterface", "com.dorreto.solvelix.plugins.auth.cognito.CognitoAuthenticatorServlet"},
        {"com.dorreto.ssl.shared.interfaces.SSLSettingsServletInterface", "com.dorreto.ssl.server.servlet.SSLSettingsServlet"},
    };
    private static final String AUTHORIZATION_CONTROLLER = "com.dorreto.roleBased.server.controllers.RbacAuthorizationController";
    /** Client plug-in class and the name its descriptor gives it. */
    private static final String[][] CLIENT_PLUGINS = {
        {"com.dorreto.roleBased.client.accesscontrol.AccessControlPlugin", "Role-Based Access Control"},
        {"com.dorreto.solvelix.plugins.auth.cognito.CognitoSettingsPanelPlugin", "Cognito Authenticator"},
        {"com.dorreto.ssl.client.certificate.CertificateManagerPlugin", "SSL Settings"},
        {"com.dorreto.ssl.client.SSLConnectorPropertiesPlugin", "SSL Settings"},
        {"com.dorreto.ssl.client.SSLManagerReferencePlugin", "SSL Manager Reference Plugin"},
    };

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        // The licence code's cloud metadata lookup must stay on this machine.
        System.setProperty("aws.ec2MetadataServiceEndpoint", "http://127.0.0.1:1");
        UserController.getInstance().updateUser(new User(1, "admin", "Default", "Administrator", "admin@localhost"), "admin");

        ExtensionController extensions = ExtensionController.getInstance();
        List<ServicePlugin> plugins = new ArrayList<>();
        for (String className : SERVER_PLUGINS) {
            ServicePlugin plugin = (ServicePlugin) Class.forName(className).getConstructor().newInstance();
            extensions.addServicePlugin(plugin);
            plugins.add(plugin);
        }
        for (String[] servlet : SERVLETS) {
            extensions.registerServlet(Class.forName(servlet[0]), Class.forName(servlet[1]).asSubclass(SolvelixServlet.class));
        }
        ControllerFactory.getFactory().setAuthorizationController((AuthorizationController) Class.forName(AUTHORIZATION_CONTROLLER).getConstructor().newInstance());
        for (ServicePlugin plugin : plugins) {
            try {
                plugin.init(extensions.getPluginProperties(plugin.getPluginPointName()));
                plugin.start();
            } catch (Exception e) {
                logger.error("Server plug-in {} could not start: {}", plugin.getPluginPointName(), e.getMessage());
            }
        }

        Client client = new Client();
        client.login("admin", "admin", null);
        SwingUtilities.invokeAndWait(() -> {
            Frame frame = new Frame(client);
            for (String[] plugin : CLIENT_PLUGINS) {
                try {
                    ClientPlugin clientPlugin = (ClientPlugin) Class.forName(plugin[0]).getConstructor(String.class).newInstance(plugin[1]);
                    LoadedExtensions.getInstance().addPlugin(clientPlugin);
                    if (clientPlugin instanceof SettingsPanelPlugin) {
                        frame.addSettingsTab(((SettingsPanelPlugin) clientPlugin).getSettingsPanel());
                    }
                } catch (Exception e) {
                    logger.error("Client plug-in {} could not load: {}", plugin[1], (e.getCause() != null ? e.getCause() : e).toString());
                }
            }
            frame.setVisible(true);
        });
    }
}
