// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A servlet method the host calls without asking the authorization controller. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DontCheckAuthorized {
}
