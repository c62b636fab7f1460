/*
 * Method marker with no members, retained at runtime so reflection can find methods carrying it.
 */
package com.go.core.bootstrap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD })
public @interface LoadCallbackForChildren
{
}
