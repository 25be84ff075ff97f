/*
 * Registers the "Access Control" settings tab. The license is checked once, in the constructor. If
 * it passes, one AccessControlPanel is built and reused. Otherwise every getSettingsPanel call
 * returns a new LicenseHelpPanel with the same tab name. The start, stop and reset lifecycle
 * methods do nothing.
 */
package com.dorreto.roleBased.client.accesscontrol;

import com.dorreto.roleBased.client.license.LicenseHelpPanel;
import com.dorreto.roleBased.client.service.RbacServiceClient;
import com.solvelix.connect.client.ui.AbstractSettingsPanel;
import com.solvelix.connect.plugins.SettingsPanelPlugin;

public class AccessControlPlugin extends SettingsPanelPlugin {

    private final String TAB_NAME = "Access Control";
    private AccessControlPanel settingPanel = null;

    public AccessControlPlugin(String name) {
        super(name);
        // The result is kept for the life of this plugin. A later change in license state does not
        // build the panel.
        if (RbacServiceClient.getInstance().licenseCheck())
            settingPanel = new AccessControlPanel(TAB_NAME, this);
    }

    @Override
    public AbstractSettingsPanel getSettingsPanel() {
        if(settingPanel!=null)
            return settingPanel;
        else
            return new LicenseHelpPanel(TAB_NAME);
    }

    @Override
    public String getPluginPointName() {
        return "Role-Based Access Control";
    }

    @Override
    public void start() {}

    @Override
    public void stop() {}

    @Override
    public void reset() {}
}
