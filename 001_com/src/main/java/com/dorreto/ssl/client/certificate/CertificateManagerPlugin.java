/*
 * Adds a "Certificate Manager" settings tab under the "SSL Settings" plugin point. The real panel
 * is built once, and only if the license check passes at construction. Otherwise a license help
 * panel is shown in its place.
 */
package com.dorreto.ssl.client.certificate;

import com.dorreto.roleBased.client.license.LicenseHelpPanel;
import com.dorreto.ssl.client.service.SSLManagerServiceClient;
import com.kaurpalang.solvelix.annotationsplugin.annotation.SolvelixClientClass;
import com.solvelix.connect.client.ui.AbstractSettingsPanel;
import com.solvelix.connect.plugins.SettingsPanelPlugin;

@SolvelixClientClass
public class CertificateManagerPlugin extends SettingsPanelPlugin {

    private final String TAB_NAME = "Certificate Manager";
    /**
     * Stays null when the license check fails, and getSettingsPanel treats that null as
     * "unlicensed".
     */
    private CertificateManagerPanel settingPanel = null;

    public CertificateManagerPlugin(String name) {
        super(name);
        // The certificate manager panel is only available if the license check passes
        if(SSLManagerServiceClient.getInstance().licenseCheck()) {
            settingPanel = new CertificateManagerPanel("Certificate Manager", this);
        }
    }

    public AbstractSettingsPanel getSettingsPanel() {
        // A licensed plugin returns the same panel each time, while an unlicensed one builds a new
        // help panel on every call.
        return (settingPanel != null)?settingPanel:new LicenseHelpPanel("Certificate Manager");
    }

    public String getPluginPointName() {
        return "SSL Settings";
    }

    public void start() {

    }

    public void stop() {

    }

    public void reset() {

    }
}
