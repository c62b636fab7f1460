/*
 * Sleeps the current thread for a positive timeout; zero or less returns at once, and an interrupt
 * is logged with its flag restored.
 */
package com.go.core.threads;

import com.go.core.logging.Logs;

public class ThreadUtils {

	public static void sleepAndWait(long timeout) {
		if (timeout > 0) {
			Logs.debug("make current thread sleep " + timeout + "(ms)");
			try {
				Thread.sleep(timeout);
			} catch (InterruptedException e) {
				Logs.error(e.toString());
				Thread.currentThread().interrupt();
			}
		}
	}

}
