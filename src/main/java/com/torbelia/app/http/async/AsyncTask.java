package com.torbelia.app.http.async;

import android.os.Handler;
import android.os.Looper;

import com.go.core.threads.FutherExcutors;
import com.go.core.threads.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A copy of android.os.AsyncTask for the requests. doInBackground runs on an executor,
 * onPreExecute on the thread that executes the task, and onPostExecute or onCancelled on the
 * main thread. A task runs once.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final int PARALLEL_THREAD_POOL_SIZE = 10;

	/**
	 * Runs up to ten tasks at a time; more wait in an unbounded queue.
	 */
	public static final Executor PARALLEL_THREAD_EXECUTOR = FutherExcutors.newFixedThreadPool(
			PARALLEL_THREAD_POOL_SIZE, new NamedThreadFactory("Async-Request-Task"),
			new LinkedBlockingQueue<Runnable>());

	private final AtomicBoolean started = new AtomicBoolean(false);
	private final AtomicBoolean cancelled = new AtomicBoolean(false);
	private final FutureTask<Result> future;
	private Params[] params;

	public AsyncTask() {
		future = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				return doInBackground(params);
			}
		}) {
			/**
			 * Runs once the work ends or is cancelled. An exception thrown by doInBackground is
			 * rethrown on the worker thread, as android.os.AsyncTask does.
			 */
			@Override
			protected void done() {
				Result result = null;
				try {
					result = get();
				} catch (CancellationException e) {
					// onCancelled follows.
				} catch (InterruptedException e) {
					// done() runs after the work ended, so get() does not wait.
				} catch (ExecutionException e) {
					throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
				}
				postResult(result);
			}
		};
	}

	/**
	 * After a cancel, onCancelled runs instead of onPostExecute. mayInterruptIfRunning interrupts
	 * a running doInBackground.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled.set(true);
		return future.cancel(mayInterruptIfRunning);
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(PARALLEL_THREAD_EXECUTOR, params);
	}

	/**
	 * Throws IllegalStateException when the task was executed before.
	 */
	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
		if (!started.compareAndSet(false, true)) {
			throw new IllegalStateException("Cannot execute task: a task can be executed only once");
		}
		onPreExecute();
		this.params = params;
		executor.execute(future);
		return this;
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	protected abstract Result doInBackground(Params... params);

	protected void onCancelled() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onPreExecute() {
	}

	private void postResult(final Result result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isCancelled()) {
					onCancelled();
				} else {
					onPostExecute(result);
				}
			}
		});
	}
}
