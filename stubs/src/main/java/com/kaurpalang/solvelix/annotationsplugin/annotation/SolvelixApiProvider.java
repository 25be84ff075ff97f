// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.kaurpalang.solvelix.annotationsplugin.annotation;

import com.kaurpalang.solvelix.annotationsplugin.type.ApiProviderType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class the plug-in descriptor lists as an API provider. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SolvelixApiProvider {
    ApiProviderType type();
}
