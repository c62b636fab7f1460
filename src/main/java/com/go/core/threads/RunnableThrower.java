/*
 * Strategy that accepts a Runnable to run; UiThreadRunnableThrower delegates to it.
 */
package com.go.core.threads;

public interface RunnableThrower {

	void throwRunnable(Runnable runnable);

}
