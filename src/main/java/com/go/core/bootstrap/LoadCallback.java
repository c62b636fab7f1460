/*
 * Method marker with no members, kept at runtime; @Documented makes it appear in the generated
 * docs of annotated methods.
 */
package com.go.core.bootstrap;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD })
public @interface LoadCallback
{
}
