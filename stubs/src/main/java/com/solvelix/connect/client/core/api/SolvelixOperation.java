// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.core.api;

import com.solvelix.connect.client.core.Operation.ExecuteType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Declares a servlet method as an operation, with the permission it needs. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SolvelixOperation {
    String name();

    String display();

    String permission() default "";

    ExecuteType type() default ExecuteType.SYNC;

    boolean auditable() default true;
}
