/*
 * Builds a request object by passing a fixed string to the subclass's createHttpRequest, hands it
 * to a private send step, then notifies listeners.
 */
package com.go.core.protocol.packet.http.request;

import com.go.core.protocol.packet.ProtocolPacket;

public abstract class HttpRequest extends ProtocolPacket implements HttpRequestDef {

	@Override
	public void sendHttpRequest() {
		Object request = "request login";
		Object httpRequest = createHttpRequest(request);
		doSendHttpRequest(httpRequest);
		fire();
	}

	protected abstract Object createHttpRequest(Object request);

	private void doSendHttpRequest(Object httpRequest) {

	}

}
