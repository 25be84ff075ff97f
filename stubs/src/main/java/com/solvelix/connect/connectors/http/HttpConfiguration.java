// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.connectors.http;

import com.solvelix.connect.model.ConnectorPluginProperties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * The SSL of the host's HTTP connectors: the class named by the saved property
 * "HTTP"/"httpConfigurationClass" builds it from the connector's plug-in properties.
 */
public interface HttpConfiguration {
    /** The context of a listener or a sender; null leaves the connector without SSL. */
    SSLContext createSSLContext(ConnectorPluginProperties properties, boolean listener) throws Exception;

    /** The protocols, client authentication and hostname check the connector's sockets take. */
    SSLParameters createSSLParameters(ConnectorPluginProperties properties, boolean listener);
}
