package com.dorreto.solvelix.plugins.auth.cognito;

import static com.dorreto.solvelix.plugins.auth.cognito.CognitoSettingsPanel.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.model.User;
import com.solvelix.connect.server.controllers.ExtensionController;
import com.solvelix.connect.server.controllers.UserController;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.CognitoStandIn;

/** The Cognito plug-in's jobs through the stand-in host, the servlet and the Cognito stand-in. */
class CognitoSettingsPanelTest {
    private static CognitoStandIn cognito;
    private static Client client;
    private static final List<String> alerts = new CopyOnWriteArrayList<>();
    private static final Semaphore worked = new Semaphore(0);
    private static CognitoSettingsPanel panel;

    @BeforeAll
    static void setUp() throws Exception {
        cognito = new CognitoStandIn();
        cognito.addAccessId("AKIDTEST");
        cognito.addAppClient("eu-west-1_pool", "app1", "solvelix");
        System.setProperty("aws.endpointUrlCognitoIdentityProvider", cognito.endpoint());
        ExtensionController.getInstance().registerServlet(CognitoAuthenticatorServletInterface.class, CognitoAuthenticatorServlet.class);
        UserController.getInstance().updateUser(new User(82, "cognito-admin", "Cog", "Nito", "cognito@localhost"), "pw");
        client = new Client();
        client.login("cognito-admin", "pw", null);
        // Alerts are recorded instead of shown; each finished worker is counted.
        new Frame(client) {
            @Override
            public void alertInformation(Component parent, String message) {
                alerts.add(message);
            }

            @Override
            public void alertWarning(Component parent, String message) {
                alerts.add(message);
            }

            @Override
            public synchronized void stopWorking(String workingId) {
                super.stopWorking(workingId);
                worked.release();
            }
        };
        panel = new CognitoSettingsPanel("Cognito", new CognitoSettingsPanelPlugin(PLUGIN_NAME));
    }

    @AfterAll
    static void tearDown() {
        System.clearProperty("aws.endpointUrlCognitoIdentityProvider");
        cognito.close();
    }

    @Test
    void unlicensedPluginShowsTheLicenceHelp() throws Exception {
        assertFalse(client.getServlet(CognitoAuthenticatorServletInterface.class).licenseCheck());
        assertInstanceOf(LicenseHelpPanel.class, new CognitoSettingsPanelPlugin(PLUGIN_NAME).getSettingsPanel());
    }

    @Test
    void refreshShowsStoredSettingsEnableSwitchesFieldsAndSaveStoresThem() throws Exception {
        Properties stored = settings("true", "eu-west-1_pool", "app1");
        ExtensionController.getInstance().setPluginProperties(PLUGIN_NAME, stored);
        panel.doRefresh();
        awaitWorker();
        assertEquals(stored, panel.getProperties());
        JTextField userPool = (JTextField) find(panel, c -> c instanceof JTextField && "eu-west-1_pool".equals(((JTextField) c).getText()));
        assertTrue(userPool.isEnabled());

        ((AbstractButton) find(panel, c -> c instanceof AbstractButton && "No".equals(((AbstractButton) c).getText()))).doClick();
        assertFalse(userPool.isEnabled());
        userPool.setText("eu-west-1_other");
        assertTrue(panel.doSave());
        awaitWorker();
        panel.setProperties(new Properties());
        panel.doRefresh();
        awaitWorker();
        assertEquals(settings("false", "eu-west-1_other", "app1"), panel.getProperties());
    }

    @Test
    void testConnectionShowsCognitosAnswer() {
        panel.setProperties(settings("true", "eu-west-1_pool", "app1"));
        alerts.clear();
        ((AbstractButton) find(panel, c -> c instanceof AbstractButton && "Test Connection".equals(((AbstractButton) c).getText()))).doClick();
        assertEquals(1, alerts.size());
        assertTrue(alerts.get(0).contains("Connected to app client solvelix of user pool eu-west-1_pool."), alerts.get(0));
    }

    @Test
    void missingPropertiesClearTheFieldsAndKeepTheRegion() {
        panel.setProperties(settings("true", "eu-west-1_pool", "app1"));
        panel.setProperties(new Properties());
        Properties expected = settings("false", "", "");
        expected.setProperty(COGNITO_FALLBACK_TO_LOCAL, "false");
        expected.setProperty(COGNITO_AWS_CLIENT_ID, "");
        expected.setProperty(COGNITO_AWS_CLIENT_SECRET, "");
        assertEquals(expected, panel.getProperties());
    }

    private static Properties settings(String enabled, String userPoolId, String appClientId) {
        Properties properties = new Properties();
        properties.setProperty(COGNITO_ENABLED, enabled);
        properties.setProperty(COGNITO_FALLBACK_TO_LOCAL, "true");
        properties.setProperty(COGNITO_USERPOOL_ID, userPoolId);
        properties.setProperty(COGNITO_APP_ID, appClientId);
        properties.setProperty(COGNITO_AWS_REGION, "eu-west-1");
        properties.setProperty(COGNITO_AWS_CLIENT_ID, "AKIDTEST");
        properties.setProperty(COGNITO_AWS_CLIENT_SECRET, "secret");
        return properties;
    }

    private static void awaitWorker() throws InterruptedException {
        assertTrue(worked.tryAcquire(10, TimeUnit.SECONDS));
    }

    /** The first component, depth first in layout order, that matches. */
    private static Component find(Container container, java.util.function.Predicate<Component> match) {
        for (Component child : container.getComponents()) {
            if (match.test(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
