/*
 * Registers a connector-properties plugin that adds an "SSL Settings" section to six HTTP, TCP and
 * Web Service listener and sender transports. Construction fails unless the license check passes.
 * Each request for the section's panel gets a new SSLConnectorPropertiesPanel.
 */
package com.dorreto.ssl.client;

import com.dorreto.ssl.client.service.SSLManagerServiceClient;
import com.kaurpalang.solvelix.annotationsplugin.annotation.SolvelixClientClass;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.client.ui.AbstractConnectorPropertiesPanel;
import com.solvelix.connect.plugins.ConnectorPropertiesPlugin;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SolvelixClientClass
public class SSLConnectorPropertiesPlugin extends ConnectorPropertiesPlugin {

    /**
     * isSupported matches these names by exact string equality, so a name that differs in case or
     * spacing is reported as unsupported.
     */
    private static final Set<String> SUPPORTED_TRANSPORTS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                    "HTTP Listener",
                    "HTTP Sender",
                    "TCP Listener",
                    "TCP Sender",
                    "Web Service Listener",
                    "Web Service Sender"
            )));
    private Logger logger = LogManager.getLogger(SSLConnectorPropertiesPlugin.class);

    @SneakyThrows
    public SSLConnectorPropertiesPlugin(String pluginName) {
        super(pluginName);
        // The license is checked once per construction. On failure the plugin object is never
        // returned, and the error message takes its prefix from getPluginPointName.
        if (!SSLManagerServiceClient.getInstance().licenseCheck()) {
            throw new ClientException(getPluginPointName() + " - Unable to start plugin because of failed license check");
        }
    }

    @Override
    public String getPluginPointName() {
        return "SSL Settings";
    }

    @Override
    public String getSettingsTitle() {
        return "SSL Settings";
    }

    @Override
    public AbstractConnectorPropertiesPanel getConnectorPropertiesPanel() {
        // A new panel is built on every call, so connectors never share panel state.
        return new SSLConnectorPropertiesPanel();
    }

    @Override
    public boolean isSupported(String transportName) {
        return SUPPORTED_TRANSPORTS.contains(transportName);
    }

    @Override
    public boolean isConnectorPropertiesPluginSupported(String pluginPointName) {
        // Returns true for any plugin point name, including null.
        return true;
    }

}
