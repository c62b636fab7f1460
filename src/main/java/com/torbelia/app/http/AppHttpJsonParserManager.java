/*
 * Parses JSON strings off the UI thread for observers that ask for it. After start(), a listener
 * registered with MessageListenerManager receives JSON data with its observer, and hands
 * AppJsonResultObserver instances to a pool of two named threads. On a pool thread the observer's
 * doParsingJsonData runs, and only if it returns true is doGetJsonResult posted to the UI thread
 * with the same string. Until start() has been called, jsonParserExecutor is null and no listener
 * is registered, so no JSON reaches this class.
 */
package com.torbelia.app.http;

import com.go.core.common.Observer;
import com.go.core.logging.Logs;
import com.go.core.protocol.listener.MessageListenerManager;
import com.go.core.threads.FutherExcutors;
import com.go.core.threads.NamedThreadFactory;
import com.go.core.threads.UiThreadRunnableThrower;
import com.torbelia.app.commons.AppMessageListenerAdapter;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppHttpJsonParserManager {

	/**
	 * Created eagerly when the class loads; the private constructor leaves get() as the only way
	 * to reach it.
	 */
	private static AppHttpJsonParserManager JSON_PARSER_MANAGER_INSTANCE = new AppHttpJsonParserManager();

	public static AppHttpJsonParserManager get() {
		return JSON_PARSER_MANAGER_INSTANCE;
	}

	public final static int JSON_PARSER_THREAD_POOL_SIZE = 2;

	public static final String JSON_PARSER_OPERATION_EXECUTOR_NAME = "Json parse operate thread ";
	/**
	 * Lets init run its setup only once, so repeated start() calls do not build a second pool or
	 * register a second listener.
	 */
	private final AtomicBoolean isInited = new AtomicBoolean(false);
	private Executor jsonParserExecutor = null;
	private BlockingQueue<Runnable> parserOperationQueue;

	public void start(){
		if (!isInited()) {
			init();
		}
	}

	/**
	 * Runs on a pool thread. The boolean from doParsingJsonData decides everything: false ends the
	 * work silently, and true schedules the UI-thread callback.
	 */
	protected void doParse(String jsonResultString, AppJsonResultObserver observer) {
		boolean ret = observer.doParsingJsonData(jsonResultString);
		if (ret) {
			final AppJsonResultObserver uiObserver = observer;
			final String uiJsonResultString = jsonResultString;
			UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					uiObserver.doGetJsonResult(uiJsonResultString);
				}
			});
		}
	}

	private AppHttpJsonParserManager() {
	}

	private void init() {
		if (!isInited()) {
			setInited(true);
			parserOperationQueue = new LinkedBlockingQueue<Runnable>();
			jsonParserExecutor = FutherExcutors.newFixedThreadPool(JSON_PARSER_THREAD_POOL_SIZE, new NamedThreadFactory(JSON_PARSER_OPERATION_EXECUTOR_NAME),
					parserOperationQueue);
			MessageListenerManager.get().addListener(new JsonMessageLisenter());
		}
	}

	private boolean isInited() {
		return isInited.get();
	}

	private void parseJsonObject(String jsonResultString, AppJsonResultObserver observer) {
		final String uiJsonResultString = jsonResultString;
		final AppJsonResultObserver uiObserver = observer;
		jsonParserExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Catching Throwable means an observer that throws while parsing only produces a
				// log line and gets no doGetJsonResult call.
				try {
					doParse(uiJsonResultString, uiObserver);
				} catch (Throwable e) {
					Logs.error(e.toString());
				}
			}
		});
	}
	private void setInited(boolean res) {
		isInited.set(res);
	}

	private class JsonMessageLisenter extends AppMessageListenerAdapter {

		@Override
		public void onReceiveJsonData(String jsonData, Observer observer) {
			// A null observer, or any other Observer type, is ignored, so that JSON is never
			// parsed here.
			if(observer != null && observer instanceof AppJsonResultObserver){
				AppJsonResultObserver jsonObserver = (AppJsonResultObserver)observer;
				AppHttpJsonParserManager.this.parseJsonObject(jsonData, jsonObserver);
			}
		}
		
	}
}
