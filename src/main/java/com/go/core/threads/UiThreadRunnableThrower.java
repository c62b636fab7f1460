/*
 * Holds one process-wide RunnableThrower: doThrow hands the task to it when registered, otherwise
 * runs it inline on the calling thread; registering null restores inline execution.
 */
package com.go.core.threads;

public class UiThreadRunnableThrower {

	private static RunnableThrower thrower = null;

	public static void doThrow(Runnable runnable) {
		if (thrower != null) {
			thrower.throwRunnable(runnable);
		} else {
			runnable.run();
		}
	}

	public static boolean isThrowerRegistered() {
		return thrower != null;
	}

	public static void registerThrower(RunnableThrower thrower) {
		UiThreadRunnableThrower.thrower = thrower;
	}

}
