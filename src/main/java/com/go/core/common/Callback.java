package com.go.core.common;

/**
 * Interface to execute passed by method args work.
 * 
 */
public interface Callback<Type>
{
    /**
     * Called with a single argument; Observable.fire calls it once for each listener.
     */
    void execute(Type arg); 
}
