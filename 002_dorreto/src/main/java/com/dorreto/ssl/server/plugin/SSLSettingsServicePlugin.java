/*
 * Connects the SSL settings to the server. start records this module's SSL configuration classes
 * under the server's HTTP, TCP and WS configuration properties and then starts certificate
 * monitoring. init gates everything on a license check before initialising the settings
 * controller, certificate monitoring and the alert page web application. Certificate monitoring
 * failures are only logged, whereas a failed license check or any other init failure is rethrown
 * as a RuntimeException.
 */
package com.dorreto.ssl.server.plugin;

import com.dorreto.ssl.server.configuration.SSLHttpConfiguration;
import com.dorreto.ssl.server.configuration.SSLTcpConfiguration;
import com.dorreto.ssl.server.configuration.SSLWebServiceConfiguration;
import com.dorreto.ssl.server.controller.CertificateMonitoringController;
import com.dorreto.ssl.server.controller.SSLSettingsController;
import com.dorreto.ssl.server.license.LicenseCheck;
import com.dorreto.ssl.server.service.alert.CertAlertPageService;
import com.kaurpalang.solvelix.annotationsplugin.annotation.SolvelixServerClass;
import com.solvelix.connect.client.core.ClientException;
import com.solvelix.connect.model.ExtensionPermission;
import com.solvelix.connect.plugins.ServicePlugin;
import com.solvelix.connect.server.controllers.ConfigurationController;
import com.solvelix.connect.server.controllers.ControllerFactory;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SolvelixServerClass
public class SSLSettingsServicePlugin implements ServicePlugin {
    /**
     * Static, so it is fetched from the controller factory once when the class loads and shared by
     * every instance.
     */
    private static final ConfigurationController configurationController = ControllerFactory.getFactory().createConfigurationController();
    private SSLSettingsController sslSettingsController = SSLSettingsController.getInstance();
    private Logger logger = LogManager.getLogger(getClass());

    @Override
    public String getPluginPointName() {
        return "SSL Settings";
    }

    @Override
    public void start() {
        // Records the canonical names of the three SSL configuration classes under the HTTP, TCP
        // and WS property groups before monitoring starts.
        configurationController.saveProperty("HTTP", "httpConfigurationClass",
                SSLHttpConfiguration.class.getCanonicalName());
        configurationController.saveProperty("TCP", "tcpConfigurationClass",
                SSLTcpConfiguration.class.getCanonicalName());
        configurationController.saveProperty("WS", "wsConfigurationClass",
                SSLWebServiceConfiguration.class.getCanonicalName());

        // A monitoring start failure is logged and swallowed so the plugin still starts.
        try {
            CertificateMonitoringController.getInstance().start();
        } catch (Exception e) {
            logger.error("Failed to start certificate monitoring", e);
        }
    }

    @Override
    public void stop() {
        try {
            CertificateMonitoringController.getInstance().stop();
        } catch (Exception e) {
            logger.error("Failed to stop certificate monitoring", e);
        }
    }

    @Override
    public void init(Properties properties) {
        // The license check runs before any initialisation, so a refused license leaves the
        // settings controller, monitoring and alert page untouched; the ClientException is wrapped
        // with the plugin name in the message.
        try {
            LicenseCheck licenseCheck = new LicenseCheck();
            if(!licenseCheck.execute("SSL Settings")) {
                throw new ClientException(getPluginPointName() + " - Unable to start plugin because of failed license check");
            }

        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize " + getPluginPointName() + ": " + e.getMessage(), e);
        }

        try {
            // A null properties object is replaced by an empty one so the controller's init always
            // receives a non-null argument.
            if (properties == null) {
                logger.warn("Properties are null, initializing with empty properties");
                properties = new Properties();
            }

            sslSettingsController.init(properties);
            // Global revocation properties are configured only after init has received the
            // properties.
            sslSettingsController.configureGlobalRevocationProperties();

            // Nested try: a monitoring init failure disables only that feature and does not stop
            // the alert page installation below.
            try {
                CertificateMonitoringController.getInstance().init();
            } catch (Exception e) {
                logger.error("Failed to initialize certificate monitoring. Feature will be disabled.", e);
            }

            CertAlertPageService.getInstance().installWar();

            logger.info("SSL Settings plugin initialized successfully");
        } catch (Exception e) {
            logger.error("Failed to initialize ssl manager plugin. Error: ", e);
            throw new RuntimeException("Failed to initialize ssl manager plugin: " + e.getMessage(), e);
        }
    }

    @Override
    public void update(Properties properties) {
    }

    @Override
    public Properties getDefaultProperties() {
        return new Properties();
    }

    @Override
    public ExtensionPermission[] getExtensionPermissions() {
        return null;
    }
}
