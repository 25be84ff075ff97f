/*
 * Gives web service connectors the shared SSL context and parameter building.
 */
package com.dorreto.ssl.server.configuration;

import com.solvelix.connect.connectors.ws.WebServiceConfiguration;

public class SSLWebServiceConfiguration extends SSLConnectorConfiguration implements WebServiceConfiguration {
}
