/*
 * Gives TCP connectors the shared SSL context and parameter building.
 */
package com.dorreto.ssl.server.configuration;

import com.solvelix.connect.connectors.tcp.TcpConfiguration;

public class SSLTcpConfiguration extends SSLConnectorConfiguration implements TcpConfiguration {
}
