package com.go.core.logging;

/**
 * Sink of Logs: the shared AppLogger. Never throws.
 */
public class LoggingFormatter {

	public static void printLogBack(String message) {
		try {
			AppLogger.get().info(message);
		} catch (Throwable e) {
			// logging must not disturb the caller
		}
	}
}
