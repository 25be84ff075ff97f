/*
 * Checks that the connector SSL panel returns through getProperties the same settings it received
 * through setProperties. Both are compared as JSON, so every serialised field counts. A key store
 * holding one certificate with the alias server and an empty trust store are first created through
 * the service client, so the panel has a store whose aliases it can offer.
 */
package com.dorreto.ssl.client;

import com.dorreto.ssl.client.service.SSLManagerServiceClient;
import com.dorreto.ssl.shared.utilities.other.JsonUtils;
import com.dorreto.test.Ssl;
import com.solvelix.connect.plugins.ssl.SSLSettingsProperties;

import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import static com.dorreto.test.Ssl.certificate;
import static com.dorreto.test.Swing.edt;
import static com.dorreto.test.Swing.field;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SSLConnectorPropertiesPanelTest {

    @Test
    void roundTripsTheConnectorSslSettingsChosenFromTheCertificateManager() throws Exception {
        Ssl.frame();
        SSLManagerServiceClient service = SSLManagerServiceClient.getInstance();
        String keyStore = service.createKeystore("connector", "JKS", "storepass").getUid();
        // The certificate is valid from now for one day, that is 86,400,000 ms.
        service.createCertificate(keyStore, certificate("server", System.currentTimeMillis(), System.currentTimeMillis() + 86_400_000L));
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
        SSLConnectorPropertiesPanel panel = edt(() -> {
            SSLConnectorPropertiesPanel shown = new SSLConnectorPropertiesPanel();
            shown.setProperties(properties);
            return shown;
        });

        // Comparing JSON catches any field the panel drops or alters, such as the pin list or the
        // TLS flags.
        assertEquals(JsonUtils.toJson(properties), JsonUtils.toJson(edt(panel::getProperties)));
        // The alias combo box is filled from the chosen key store's certificates, so it lists only
        // server.
        JComboBox<?> aliases = field(panel, "certificateAliasComboBox");
        edt(() -> {
            assertEquals(1, aliases.getItemCount());
            assertEquals("server", aliases.getItemAt(0));
        });
    }
}
