/*
 * Starts binary or JSON HTTP requests and returns a cancellable Task at once. Each call posts a
 * runnable to the UI thread that builds the matching AsyncRequest and starts it with
 * executeParallel. Because the request is built later, the returned Task cancels through a
 * TaskHolder that records the cancel flag and, once set, the request itself.
 */
package com.torbelia.app.http;

import android.util.Log;

import com.go.core.common.Task;
import com.go.core.data.BinaryRawData;
import com.go.core.threads.UiThreadRunnableThrower;
import com.torbelia.app.http.async.AsyncRequest;
import com.torbelia.app.http.async.AsyncRequestForBinaryData;
import com.torbelia.app.http.async.AsyncRequestForJsonData;
import com.torbelia.app.http.data.BytesResponseEntity;
import com.torbelia.app.http.data.ResponseEntity;

import java.util.List;

public class AppHttpUrlAccessor {

	private static AppHttpUrlAccessor INSTANCE = new AppHttpUrlAccessor();

	public static AppHttpUrlAccessor get() {
		return INSTANCE;
	}

	private AppHttpUrlAccessor() {

	}

	public Task getBinaryData(final String url, final String params, final AppHttpRequestObserver<BytesResponseEntity> observer) throws Exception {
		final TaskHolder holder = new TaskHolder();
		UiThreadRunnableThrower.doThrow(new Runnable() {

			@Override
			public void run() {
				AsyncRequestForBinaryData task = new AsyncRequestForBinaryData(observer);
				// If cancel() on the returned Task runs before this line, the request is not
				// started.
				holder.setTask(task);
				if (holder.isCancelled()) {
					return;
				}
				task.executeParallel(url, params);
			}
		});
		return new Task() {

			@Override
			public void cancel() {
				holder.cancel();
			}
		};
	}

	/**
	 * A methodName of "get" in any case sends a GET, and any other value sends a POST carrying
	 * params and binaryFileDataList. An exception while building or starting the request is only
	 * logged, so the observer gets no onFailed for it.
	 */
	public Task getJsonData(final String url, final String params,final String methodName,final List<BinaryRawData> binaryFileDataList, final AppHttpRequestObserver<ResponseEntity> observer) throws Exception {
		final TaskHolder holder = new TaskHolder();
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
				try {
					AsyncRequestForJsonData task = new AsyncRequestForJsonData(observer,binaryFileDataList);
					holder.setTask(task);
					if (holder.isCancelled()) {
						return;
					}
					task.executeParallel(url, params,methodName);
				} catch (Exception e) {
					Log.e("Exception",e.getMessage());
				}
			}
		});
		return new Task() {

			@Override
			public void cancel() {
				holder.cancel();
			}
		};
	}

	/**
	 * Both fields are volatile because cancel() can come from any thread while the UI runnable
	 * sets the task. The runnable writes task and then reads cancelled, and cancel() writes
	 * cancelled and then reads task. At least one side therefore sees the other's write: either
	 * the runnable returns before starting, or cancel() reaches the started request.
	 */
	private class TaskHolder implements Task {

		private volatile AsyncRequest task;

		private volatile boolean cancelled;

		@Override
		public void cancel() { 
			cancelled = true;
			if(task != null){
				task.cancel();
			}
		}

		public void setTask(AsyncRequest task) {
			this.task = task;
		}

		public boolean isCancelled() {
			return cancelled;
		}
	}
}
