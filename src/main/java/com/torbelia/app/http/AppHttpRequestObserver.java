/*
 * Callbacks for one HTTP request: only onFinished must be implemented, and every other hook does
 * nothing by default.
 */
package com.torbelia.app.http;

public abstract class AppHttpRequestObserver <Type>{

	public abstract void onFinished(Type data);

	public void onStarted() {
	}

	public void onCancelled() {
	}

	public void onFailed(int nErrorCode, String strMsg) {
	}

	public void onData(Type data) {

	}
}
