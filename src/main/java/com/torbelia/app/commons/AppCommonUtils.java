/*
 * Singleton utilities: a shared fixed pool for background Runnables, a delayed-task Handler, a
 * progress-dialog dismiss helper and a date string. The pool is built only inside the first get()
 * call. Code that calls the static runAsyncTask must therefore make sure get() has already run;
 * before that the executor is null and the failed submit is only logged.
 */
package com.torbelia.app.commons;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.go.core.threads.FutherExcutors;
import com.go.core.threads.NamedThreadFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 通用类工具.
 * 使用单件模式,工具类.
 */
public class AppCommonUtils {
	private static AppCommonUtils instance = null;
	private final static String TAG = AppCommonUtils.class.getName();
	private Dialog progressDialog;
	
	/**
	 * 异步操作的线程池数量
	 */
	private static int ASYNC_EXCITOR_POOL_SIZE = 4;
	
	/**
	 * 异步操作队列名称
	 */
	private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Common-Utils-Async-Task";	
	
	/**
	 * 等待处理的队列.
	 */
	private static BlockingQueue<Runnable> utilAsyncOperationQueue;

	/**
	 * 执行器引用对象
	 */
	private static Executor utilAsyncExecutor;	
	
	/**
	 * 获取单例的实例对象
	 * 
	 * @return AppCommonUtils
	 */
	public static synchronized AppCommonUtils get() {
		if (instance == null) {
			instance = new AppCommonUtils();
			initAsyncTaskExcutor();
		}
		return instance;
	}
	
	/**
	 * 执行实现了Runnable的异步任务.
	 * @param runnable
	 */
	public static void runAsyncTask(final Runnable runnable) {
		if (runnable != null) {
			// Exceptions from execute, such as a rejected task or an executor not yet built, are
			// logged and the task is dropped.
			try {
				utilAsyncExecutor.execute(runnable);				
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}
	
	/**
	 * 初始化异步线程管理对象
	 */
	private static void initAsyncTaskExcutor() {
		utilAsyncOperationQueue = new LinkedBlockingQueue<Runnable>();
		utilAsyncExecutor = FutherExcutors
				.newFixedThreadPool(ASYNC_EXCITOR_POOL_SIZE,
						new NamedThreadFactory(ASYNC_OPERATION_EXECUTOR_NAME),
						utilAsyncOperationQueue);
	}
	
	
	/**
	 * Private so that get() is the only way to obtain the instance.
	 */
	private AppCommonUtils() {
	}


	/**
	 * 关闭获取数据的进度框
	 */
	public void dataLoadingEnd() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	
	@SuppressLint("HandlerLeak")
	private final Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	/**
	 * 延迟若干毫秒执行任务
	 * 
	 * @param run
	 * @param delayTime
	 */
	public void delayExecute(Runnable run, long delayTime) {
		// delayTime is in milliseconds; the Runnable runs on the thread whose Looper was bound
		// when this singleton was created.
		delayHandler.postDelayed(run, delayTime);
	}


	/**
	 * 获取当前日期
	 * 
	 * @param sTime
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public String getDate(String sTime) {
		// Formats the current clock time with the yyyy-MM-dd pattern in the default time zone; an
		// exception leaves the empty string as the result.
		String ret = "";
		try {
			long time = System.currentTimeMillis();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date d1 = new Date(time);
			ret = format.format(d1);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return ret;
	}

}
