/*
 * Two-step JSON callback: doParsingJsonData runs off the UI thread, and a true result triggers
 * doGetJsonResult on the UI thread.
 */
package com.torbelia.app.http;

import com.go.core.common.Observer;

public interface  AppJsonResultObserver extends Observer {
	public boolean doParsingJsonData(String jsonData);
	public void doGetJsonResult(String jsonResult);
}
