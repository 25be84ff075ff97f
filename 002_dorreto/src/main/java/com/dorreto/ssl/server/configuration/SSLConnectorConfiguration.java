/*
 * Builds a connector's SSLContext and SSLParameters from its SSLSettingsProperties, for either a
 * listener or a dispatcher. The HTTP, TCP and web service subclasses add nothing to it. Both
 * methods return null when the properties are null or SSL is off. The context is made from the key
 * and trust stores chosen by SSLSettingsController.extractSslSettings and is handed to
 * SslContextBuilder together with the subclass's simple name.
 */
package com.dorreto.ssl.server.configuration;

import com.dorreto.ssl.server.controller.SSLSettingsController;
import com.dorreto.ssl.server.ssl.SslContextBuilder;
import com.solvelix.connect.model.ConnectorPluginProperties;
import com.solvelix.connect.plugins.ssl.SSLSettingsProperties;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/** A connector's SSL from its SSLSettingsProperties, the same for every transport. */
abstract class SSLConnectorConfiguration {

    public SSLContext createSSLContext(ConnectorPluginProperties properties, boolean listener) throws Exception {
        SSLSettingsProperties props = (SSLSettingsProperties) properties;
        if (props == null || !props.isSslEnabled()) {
            return null;
        }
        Map<String, Object> settings = SSLSettingsController.getInstance().extractSslSettings(props, listener);
        KeyManager[] kms = null;
        // Without a keystore entry the key managers stay null, so the context is built with a
        // trust store only.
        if (settings.get("keystore") != null) {
            String certPassword = (String) settings.get("certPassword");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The certificate password unlocks the private keys, and a missing password is passed
            // as null.
            kmf.init((KeyStore) settings.get("keystore"), certPassword != null ? certPassword.toCharArray() : null);
            kms = kmf.getKeyManagers();
        }
        KeyStore truststore = (KeyStore) settings.get("truststore");
        // The concrete subclass's name, for example SSLTcpConfiguration, goes to the builder.
        String name = getClass().getSimpleName();
        return listener ? SslContextBuilder.buildForListener(kms, truststore, props, name)
                : SslContextBuilder.buildForDispatcher(kms, truststore, props, name);
    }

    public SSLParameters createSSLParameters(ConnectorPluginProperties properties, boolean listener) {
        SSLSettingsProperties props = (SSLSettingsProperties) properties;
        if (props == null || !props.isSslEnabled()) {
            return null;
        }
        // Protocols are listed newest first. If none is ticked, the array is null, and
        // SSLParameters then leaves the protocols unset, so the engine's defaults apply.
        List<String> protocols = new ArrayList<>();
        if (props.isTls13()) protocols.add("TLSv1.3");
        if (props.isTls12()) protocols.add("TLSv1.2");
        if (props.isTls11()) protocols.add("TLSv1.1");
        SSLParameters parameters = new SSLParameters(null, protocols.isEmpty() ? null : protocols.toArray(new String[0]));
        // Listeners require a client certificate exactly when client certificate validation is on.
        // Hostname checking applies only to dispatchers: HTTPS endpoint identification makes the
        // handshake match the server's name against its certificate.
        if (listener) {
            parameters.setNeedClientAuth(props.isClientCertValidationEnabled());
        } else if (props.isVerifyHostname()) {
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
        }
        return parameters;
    }
}
