/*
 * Runs a Command if one is given; a null command is silently skipped.
 */
package com.go.core.common;

/**
 * Commands utilities
 * 
 */
public class Commands
{
    public static void execute(Command cmd)
    {
        if (cmd != null)
        {
            cmd.execute();
        }
    }
}
