/*
 * Runtime field annotation with a required string value and an optional expected string that
 * defaults to "1".
 */
package com.go.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface From
{
    String value();
    
    String expected() default "1";
}
