package com.go.core.utils.json.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The element type JSONParser reads into an ArrayList or HashSet field. Kept at runtime; fields only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface JSONFieldType
{
    Class<?> value();
}
