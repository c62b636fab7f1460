package com.torbelia.app.commons;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.go.core.threads.RunnableThrower;
import com.go.core.threads.UiThreadRunnableThrower;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.exceptions.AppUncaughtExceptionHandler;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.http.AppHttpJsonParserManager;
import com.torbelia.app.http.async.AsyncRequest;
import com.torbelia.app.tasks.AppTaskManager;

/**
 * Starts and stops the application's shared parts. startUp runs on the main thread from the
 * application's onCreate, after the shared context is set.
 */
public class AppInitializer {

	public static void startUp() {
		final Context context = AppContextUtil.getSharedContext();
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		// UI callbacks run on the main thread: at once when already there, else posted.
		UiThreadRunnableThrower.registerThrower(new RunnableThrower() {
			@Override
			public void throwRunnable(Runnable runnable) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					runnable.run();
				} else {
					uiHandler.post(runnable);
				}
			}
		});
		AppCommonUtils.get();
		AppHttpJsonParserManager.get().start();
		AppFileManager.get().init();
		AppDatabaseManager.get().initDB(context);
		AppScreenDataHolder.get().init();
		AppCommonActivityUtils.get().initActivitClassMap();
		AppCommonActivityUtils.get().initActivitStrartCondition();
		AppCommonFragmentUtils.get().initFragmentStrartCondition();
		AppTaskManager.get().init();
		Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(context));
	}

	/**
	 * Cancels the requests still running or waiting and closes the database.
	 */
	public static void shutdown() {
		AsyncRequest.cancelAllTasks();
		AppDatabaseManager.get().release();
	}
}
