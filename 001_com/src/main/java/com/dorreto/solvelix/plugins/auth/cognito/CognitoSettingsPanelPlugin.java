package com.dorreto.solvelix.plugins.auth.cognito;

import com.solvelix.connect.client.ui.AbstractSettingsPanel;
import com.solvelix.connect.client.ui.PlatformUI;
import com.solvelix.connect.plugins.SettingsPanelPlugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user-facing portion of the plugin. This class is responsible for initializing
 * the UI settings of the plugin.
 */
@SuppressWarnings("WeakerAccess")
public class CognitoSettingsPanelPlugin extends SettingsPanelPlugin {

    private final Logger logger = LoggerFactory.getLogger(CognitoSettingsPanelPlugin.class);
    // Panel shown in the settings tab when the plugin is licensed
    private CognitoSettingsPanel cognitoSettingsPanel = null;

    /**
     * The license is checked once, here. If it fails, the panel field stays null for the life of
     * this plugin.
     */
    public CognitoSettingsPanelPlugin(String name) {
        super(name);
        if (licenseCheck()){
        cognitoSettingsPanel = new CognitoSettingsPanel("Cognito", this);
        }
    }
    /**
     * Checks and logs if the plugin is licensed, asking the server servlet
     *
     * @return true if licensed, false otherwise or on error
     */
    private boolean licenseCheck() {
        // Any failure, such as an unreachable server or a missing servlet, counts as unlicensed.
        // Only the exception message is logged.
        try {
            CognitoAuthenticatorServletInterface cognitoAuthenticatorServletInterface = (CognitoAuthenticatorServletInterface) PlatformUI.SOLVELIX_FRAME.solvelixClient.getServlet(CognitoAuthenticatorServletInterface.class);
            return cognitoAuthenticatorServletInterface.licenseCheck();
        } catch (Exception e) {
            logger.error("License check failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Generate panel for the settings tab in the Solvelix user interface
     * @return the panel if licensed, else the help panel
     */
    @Override
    public AbstractSettingsPanel getSettingsPanel() {
        // When unlicensed, a new help panel is built on every call.
        return cognitoSettingsPanel != null? cognitoSettingsPanel : new LicenseHelpPanel("Cognito");
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
    }

    @Override
    public String getPluginPointName() {
        return CognitoSettingsPanel.PLUGIN_NAME;
    }
}
