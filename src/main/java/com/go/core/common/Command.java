package com.go.core.common;

/**
 * Interface describes a command which can be executed without arguments.
 * 
 */
public interface Command
{
    /**
     * Commands.execute runs an instance of this and skips it when it is null.
     */
    void execute();
}
