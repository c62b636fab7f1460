/*
 * No-op base for AppJsonResultObserver. Parsing returns false unless overridden, so
 * doGetJsonResult is then never called by the parser manager.
 */
package com.torbelia.app.http;

public abstract class AppJsonResultObserverAdapter implements AppJsonResultObserver {

	@Override
	public boolean doParsingJsonData(String jsonData) {
		return false;
	}

	@Override
	public void doGetJsonResult(String jsonString) {
	}

}
