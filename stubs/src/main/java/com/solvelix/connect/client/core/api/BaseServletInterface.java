// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api;

/** Super-interface of every servlet interface the client reaches. */
public interface BaseServletInterface {
}
