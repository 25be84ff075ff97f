/*
 * Tests the Cognito settings panel against a CognitoStandIn that knows one access id and one app
 * client. A system property points the Cognito endpoint at it until AfterAll clears it, and the
 * plug-in servlet is registered with the ExtensionController. One frame and one panel, made in
 * BeforeAll, are shared by all tests, so each test sets the properties it relies on first.
 * settings builds a complete property set that fixes fallback, region and credentials and varies
 * only enabled, user pool and app client.
 */
package com.dorreto.solvelix.plugins.auth.cognito;

import static com.dorreto.solvelix.plugins.auth.cognito.CognitoSettingsPanel.*;
import static com.dorreto.test.Swing.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.server.controllers.ExtensionController;

import java.util.Properties;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.CognitoStandIn;

/** The Cognito plug-in's jobs through the stand-in host, the servlet and the Cognito stand-in. */
class CognitoSettingsPanelTest {
    /**
     * Static and shared across tests, so state left by one test is seen by the next.
     */
    private static CognitoStandIn cognito;
    private static Frame frame;
    private static CognitoSettingsPanel panel;

    @BeforeAll
    static void setUp() throws Exception {
        cognito = new CognitoStandIn();
        cognito.addAccessId("AKIDTEST");
        cognito.addAppClient("eu-west-1_pool", "app1", "solvelix");
        // Set before the servlet and the panel are made, so every Cognito call in this class goes
        // to the CognitoStandIn.
        System.setProperty("aws.endpointUrlCognitoIdentityProvider", cognito.endpoint());
        ExtensionController.getInstance().registerServlet(CognitoAuthenticatorServletInterface.class, CognitoAuthenticatorServlet.class);
        frame = frame("admin");
        // The panel is built directly because the plug-in itself returns the licence-help panel
        // here.
        panel = edt(() -> new CognitoSettingsPanel("Cognito", new CognitoSettingsPanelPlugin(PLUGIN_NAME)));
    }

    @AfterAll
    static void tearDown() {
        System.clearProperty("aws.endpointUrlCognitoIdentityProvider");
        cognito.close();
    }

    @Test
    void unlicensedPluginShowsTheLicenceHelp() throws Exception {
        // The servlet's licence check is false, so getSettingsPanel on a fresh plug-in returns a
        // LicenseHelpPanel.
        assertFalse(frame.solvelixClient.getServlet(CognitoAuthenticatorServletInterface.class).licenseCheck());
        assertInstanceOf(LicenseHelpPanel.class, edt(() -> new CognitoSettingsPanelPlugin(PLUGIN_NAME).getSettingsPanel()));
    }

    @Test
    void refreshShowsStoredSettingsEnableSwitchesFieldsAndSaveStoresThem() throws Exception {
        Properties stored = settings("true", "eu-west-1_pool", "app1");
        ExtensionController.getInstance().setPluginProperties(PLUGIN_NAME, stored);
        // doRefresh loads the stored properties from the server, and idle waits before the panel
        // is read.
        edt(panel::doRefresh);
        idle(frame);
        assertEquals(stored, edt(panel::getProperties));
        JTextField userPool = edt(() -> find(panel, JTextField.class, f -> "eu-west-1_pool".equals(f.getText())));
        // Enabled is true, so the user pool field is editable.
        assertTrue(edt(userPool::isEnabled));

        // Choosing No disables the fields, but an edit made to them afterwards is still saved, as
        // the round trip below shows.
        click(panel, "No");
        assertFalse(edt(userPool::isEnabled));
        edt(() -> userPool.setText("eu-west-1_other"));
        assertTrue(edt(panel::doSave));
        idle(frame);
        edt(() -> {
            // Empty properties are set first, so the final equality holds only if the refresh
            // really reloaded the stored values.
            panel.setProperties(new Properties());
            panel.doRefresh();
        });
        idle(frame);
        assertEquals(settings("false", "eu-west-1_other", "app1"), edt(panel::getProperties));
    }

    @Test
    void testConnectionShowsCognitosAnswerAndLeavesAnEditSaveable() throws Exception {
        edt(() -> panel.setProperties(settings("true", "eu-west-1_pool", "app1")));
        set(panel, "Cognito Application ID:", "app1");
        // Test Connection uses the panel's values against the CognitoStandIn, and answer returns
        // the message text.
        click(panel, "Test Connection");
        String answer = answer("OK");
        assertTrue(answer.contains("Connected to app client solvelix of user pool eu-west-1_pool."), answer);
        // The frame's saveEnabled flag is still true after the test, so the edit stays saveable.
        assertTrue((Boolean) field(frame, "saveEnabled"));
        edt(() -> frame.setSaveEnabled(false)); // so that the next refresh asks nothing
    }

    @Test
    void aFailedRefreshKeepsTheShownSettings() throws Exception {
        Properties shown = settings("true", "eu-west-1_pool", "app1");
        edt(() -> panel.setProperties(shown));
        // Every server call is refused while the resource is open, so the refresh fails and its
        // error dialog is dismissed.
        try (AutoCloseable refused = allowing(call -> false)) {
            edt(panel::doRefresh);
            answer("OK");
            idle(frame);
        }
        // A failed refresh leaves the properties that were shown.
        assertEquals(shown, edt(panel::getProperties));
    }

    @Test
    void missingPropertiesClearTheFieldsAndKeepTheRegion() throws Exception {
        // Setting empty properties after full ones shows what missing keys turn into: enabled and
        // fallback false, ids and credentials empty, and the region still eu-west-1.
        Properties shown = edt(() -> {
            panel.setProperties(settings("true", "eu-west-1_pool", "app1"));
            panel.setProperties(new Properties());
            return panel.getProperties();
        });
        Properties expected = settings("false", "", "");
        expected.setProperty(COGNITO_FALLBACK_TO_LOCAL, "false");
        expected.setProperty(COGNITO_AWS_CLIENT_ID, "");
        expected.setProperty(COGNITO_AWS_CLIENT_SECRET, "");
        assertEquals(expected, shown);
    }

    /**
     * Builds a complete property set with fallback true, region eu-west-1, access id AKIDTEST and
     * secret "secret"; only the three arguments vary.
     */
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
}
