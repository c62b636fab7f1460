/*
 * Service interface whose runCallbacks method is itself marked with the nested CallAfterLoad
 * annotation, a runtime-retained method marker with no members.
 */
package com.go.core.bootstrap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Service which provides run loaded callbacks.
 * 
 */
public interface Bootstrap
{

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface CallAfterLoad
    { }

    @CallAfterLoad
    void runCallbacks();

}
