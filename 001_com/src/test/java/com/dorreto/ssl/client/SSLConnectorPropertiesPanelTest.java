package com.dorreto.ssl.client;

import com.dorreto.ssl.client.service.SSLManagerServiceClient;
import com.dorreto.ssl.server.servlet.SSLSettingsServlet;
import com.dorreto.ssl.shared.interfaces.SSLSettingsServletInterface;
import com.dorreto.ssl.shared.model.CertificateInfo;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.solvelix.connect.client.core.Client;
import com.solvelix.connect.client.ui.Frame;
import com.solvelix.connect.model.User;
import com.solvelix.connect.plugins.ssl.SSLSettingsProperties;
import com.solvelix.connect.server.controllers.ExtensionController;
import com.solvelix.connect.server.controllers.UserController;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SSLConnectorPropertiesPanelTest {

    @Test
    void roundTripsTheConnectorSslSettingsChosenFromTheCertificateManager() throws Exception {
        UserController.getInstance().updateUser(new User(1, "admin", "Default", "Administrator", "admin@localhost"), "admin");
        ExtensionController.getInstance().registerServlet(SSLSettingsServletInterface.class, SSLSettingsServlet.class);
        Client client = new Client();
        client.login("admin", "admin", null);
        SwingUtilities.invokeAndWait(() -> new Frame(client));
        SSLManagerServiceClient service = SSLManagerServiceClient.getInstance();
        String keyStore = service.createKeystore("connector", "JKS", "storepass").getUid();
        service.createCertificate(keyStore, new CertificateInfo("server", "CN=server", "CN=server", new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), "RSA", "2048", "SHA256withRSA", "keypass", null));
        String trustedStore = service.createTruststore("connectorTrust", "JKS", "storepass").getUid();

        SSLSettingsProperties properties = new SSLSettingsProperties();
        properties.setSslEnabled(true);
        properties.setKeystoreUid(keyStore);
        properties.setMyCertificateAlias("server");
        properties.setClientCertOptionalEnabled(true);
        properties.setTruststoreUid(trustedStore);
        properties.setValidationMode("pinned_leaf");
        properties.setPinnedLeafPins(List.of("AA01", "BB02"));
        properties.setRevocationMode("ocsp_with_crl_fallback");
        properties.setVerifyHostname(false);
        properties.setTls11(true);
        properties.setTls13(false);
        FutureTask<SSLConnectorPropertiesPanel> shown = new FutureTask<>(() -> {
            SSLConnectorPropertiesPanel panel = new SSLConnectorPropertiesPanel();
            panel.setProperties(properties);
            return panel;
        });
        SwingUtilities.invokeAndWait(shown);
        SSLConnectorPropertiesPanel panel = shown.get();

        assertEquals(JsonUtils.toJson(properties), JsonUtils.toJson(panel.getProperties()));
        Field aliases = SSLConnectorPropertiesPanel.class.getDeclaredField("certificateAliasComboBox");
        aliases.setAccessible(true);
        JComboBox<?> aliasComboBox = (JComboBox<?>) aliases.get(panel);
        assertEquals(1, aliasComboBox.getItemCount());
        assertEquals("server", aliasComboBox.getItemAt(0));
    }
}
