// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names a servlet method parameter for the authorization parameter map. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Param {
    String value();

    boolean excludeFromAudit() default false;
}
