/*
 * Handles an uncaught throwable on the threads it is installed for. It logs the thread id, the
 * message and the stack trace, waits 3.5 seconds, then kills the app's own process.
 */
package com.torbelia.app.exceptions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

@SuppressLint ("DefaultLocale")
public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final String TAG = getClass().getSimpleName();
	private final Context context;
	
	public AppUncaughtExceptionHandler(Context context) { 
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String logMessage = String.format("UncaughtException: Thread %d Message %s", thread.getId(), ex.getMessage());
        Log.e(TAG, logMessage);
        Log.e(TAG, "", ex);
		try {
			// An interrupt only ends the wait early; the process is killed either way.
			Thread.sleep(3500);
		} catch (InterruptedException e) {
			
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
