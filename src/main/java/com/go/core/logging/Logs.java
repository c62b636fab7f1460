/*
 * Prefixes each message with a level tag and two dashes, then passes it to
 * LoggingFormatter.printLogBack; for example error("x") sends "[ERROR]--x".
 */
package com.go.core.logging;

public class Logs
{

    public static void debug(String debugInfo)
    {
        LoggingFormatter.printLogBack("[DEBUG]--" + debugInfo);
    }

    public static void error(String errorInfo)
    {
        LoggingFormatter.printLogBack("[ERROR]--" + errorInfo);
    }

    public static void info(String infoInfo)
    {
        LoggingFormatter.printLogBack("[INFO]--" + infoInfo);
    }

}
