// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.plugins;

import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.ui.AbstractSettingsPanel;
import com.solvelix.connect.client.ui.PlatformUI;

import java.util.Properties;

/** A plug-in that adds a settings tab; its properties are stored on the server under its plug-in point name. */
public abstract class SettingsPanelPlugin extends ClientPlugin {
    public SettingsPanelPlugin(String name) {
        super(name);
    }

    public abstract AbstractSettingsPanel getSettingsPanel();

    public Properties getPropertiesFromServer() throws ClientException {
        return PlatformUI.SOLVELIX_FRAME.solvelixClient.getPluginProperties(getPluginPointName());
    }

    public void setPropertiesToServer(Properties properties) throws ClientException {
        PlatformUI.SOLVELIX_FRAME.solvelixClient.setPluginProperties(getPluginPointName(), properties);
    }
}
