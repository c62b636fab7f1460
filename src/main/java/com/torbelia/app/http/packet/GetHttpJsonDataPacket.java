/*
 * Requests JSON from a caller-given URL path and passes the stored jsonData with the caller's
 * observer to a MessageListener. With no error branch, after onFailed the listener receives the
 * network-error substitute.
 */
package com.torbelia.app.http.packet;

import com.go.core.protocol.listener.MessageListener;
import com.torbelia.app.http.AppJsonResultObserver;

public class GetHttpJsonDataPacket extends BaseHttpPacket {

	private final String httpUrl;

	private final AppJsonResultObserver observer;

	public GetHttpJsonDataPacket(final String httpUrl, final AppJsonResultObserver observer) {
		this.httpUrl = httpUrl;
		this.observer = observer;
	}

	@Override
	protected String getHttpURL() {
		return httpUrl;
	}

	@Override
	public void onEvent(final MessageListener listener) {
		listener.onReceiveJsonData(getJsonData(), observer);
	}
}
