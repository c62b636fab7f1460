/*
 * Hands out one shared java.util.logging Logger, looked up once by a fixed name.
 */
package com.go.core.logging;

import java.util.logging.Logger;

public class AppLogger
{
    private static final Logger log = Logger.getLogger("123 Flash Chat");

    public static Logger get()
    {
        return log;
    }

}
