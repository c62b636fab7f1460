/*
 * Base for HTTP requests that run as AsyncTasks and report to an AppHttpRequestObserver.
 * doInBackground calls the subclass's executeRequest, passes its result to onData, and stores any
 * exception instead of throwing. onPostExecute then calls onFinished, or onFailed with code -2
 * when an exception was stored. A static running list and pending stack track requests; finishing,
 * cancelling or a failed start removes a request and promotes pending ones while fewer than ten
 * are running.
 */
package com.torbelia.app.http.async;

import android.util.Log;

import com.go.core.common.Task;
import com.torbelia.app.http.AppHttpRequestObserver;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONException;

public abstract class AsyncRequest<InType, ProgressType, OutType> extends
		AsyncTask<InType, ProgressType, OutType> implements Task {

	/**
	 * Checked only in executeTask when pending requests are promoted; executeParallel adds to the
	 * running list without consulting it.
	 */
	private static final int MAX_RUNNING_TASK_COUNT = 10;
	private static Stack<AsyncRequest<?, ?, ?>> pendingTaskStack = new Stack<AsyncRequest<?, ?, ?>>();
	private static ArrayList<AsyncRequest<?, ?, ?>> runningTaskList = new ArrayList<AsyncRequest<?, ?, ?>>();

	/**
	 * Cancels with the interrupt flag true, then empties both collections.
	 */
	public static void cancelAllTasks() {
		for (AsyncRequest<?, ?, ?> task : runningTaskList) {
			task.cancel(true);
		}
		runningTaskList.clear();

		for (AsyncRequest<?, ?, ?> task : pendingTaskStack) {
			task.cancel(true);
		}
		pendingTaskStack.clear();
	}

	private static final void __trace_task_stack() {
	}

	/**
	 * Removes the request from both collections, so it is in neither afterwards, and then refills
	 * free running slots from the stack.
	 */
	private static void cleanTask(AsyncRequest<?, ?, ?> task) {
		runningTaskList.remove(task);
		pendingTaskStack.remove(task);
		__trace_task_stack();
		executeTask();
	}

	/**
	 * pop() takes the most recently pushed request first, so pending requests start newest first.
	 */
	private static void executeTask() {
		while (runningTaskList.size() < MAX_RUNNING_TASK_COUNT
				&& pendingTaskStack.size() != 0) {
			AsyncRequest<?, ?, ?> task = pendingTaskStack.pop();
			runningTaskList.add(task);
			task.performExecute();
		}
	}

	private final AppHttpRequestObserver<OutType> observer;
	private InType[] inputParams;
	protected JSONException jsonException;
	protected Exception generalException;

	/**
	 * If execute throws, the request is cleaned at once so it does not keep a running slot.
	 */
	private void performExecute() {
		try {
			AsyncRequest.this.execute(inputParams);
		} catch (java.lang.IllegalStateException ex) {
			ex.printStackTrace();
			AsyncRequest.cleanTask(this);
		} catch (Exception e) {
			e.printStackTrace();
			AsyncRequest.cleanTask(this);
		}
	}

	public AsyncRequest(AppHttpRequestObserver<OutType> observer) {
		this.observer = observer;
		this.jsonException = null;
		this.generalException = null;
	}

	@Override
	public void cancel() {
		super.cancel(true);
	}

	public final AsyncTask<InType, ProgressType, OutType> executeParallel(
			InType... params) {
		AsyncTask<InType, ProgressType, OutType> started = executeOnExecutor(
				AsyncTask.PARALLEL_THREAD_EXECUTOR, params);
		runningTaskList.add(this);
		return started;
	}

	/**
	 * JSONException is caught before Exception because it is a subclass. On failure null is
	 * returned, and the stored exception, not the null result, is what marks the request as failed
	 * in onPostExecute.
	 */
	@Override
	protected OutType doInBackground(InType... params) {
		try {
			OutType o = executeRequest(params);
			observer.onData(o);
			return o;
		} catch (JSONException e) {
			Log.e(AsyncRequest.this.getClass().getSimpleName(),
					"JSONException = " + e.toString());
			jsonException = e;
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(AsyncRequest.this.getClass().getSimpleName(), "Exception = "
					+ e.toString());
			generalException = e;
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		AsyncRequest.cleanTask(this);
		if (observer != null) {
			observer.onCancelled();
		}
	}

	@Override
	protected void onPostExecute(OutType result) {
		super.onPostExecute(result);
		AsyncRequest.cleanTask(this);
		// A null result with no stored exception still goes to onFinished(null), as when the
		// request was already cancelled at the check in executeRequest.
		if (result == null) {
			Log.v(this.getClass().getSimpleName(),
					"onPostExecute | no result!");
		}
		if (observer != null) {
			if (jsonException == null && generalException == null) {
				observer.onFinished(result);
			} else {
				// Prefers generalException when both are set. For example, executeRequest throwing
				// a JSONException with message "bad" leads to onFailed(-2, "bad").
				Exception failure = generalException != null ? generalException : jsonException;
				observer.onFailed(-2, failure.getMessage());
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (observer != null) {
			observer.onStarted();
		}
	}

	protected abstract OutType executeRequest(InType... params)
			throws JSONException, Exception;

}
