/*
 * Method annotation retained at runtime that holds a single required string value for reflective
 * lookup.
 */
package com.go.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD })
public @interface Default
{
    String value();    
}
