// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.connectors.ws;

import com.solvelix.connect.connectors.http.HttpConfiguration;

/** The SSL of the host's Web Service connectors, which run over HTTP ("WS"/"wsConfigurationClass"). */
public interface WebServiceConfiguration extends HttpConfiguration {
}
