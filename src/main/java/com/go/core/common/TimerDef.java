/*
 * Timer contract: schedule a Runnable with a wait and a frequency in milliseconds, or cancel it.
 */
package com.go.core.common;

public interface TimerDef {
	
	void cancel();
	
	void schedule(Runnable runnable, long waitTimeMs, long freqMs);
	
}
