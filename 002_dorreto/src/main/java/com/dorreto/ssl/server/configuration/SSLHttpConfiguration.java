/*
 * Gives HTTP connectors the shared SSL context and parameter building.
 */
package com.dorreto.ssl.server.configuration;

import com.solvelix.connect.connectors.http.HttpConfiguration;

public class SSLHttpConfiguration extends SSLConnectorConfiguration implements HttpConfiguration {
}
