/*
 * Parses the response through the subclass before firing, so listeners see the parsed state.
 */
package com.go.core.protocol.packet.http.response;

import com.go.core.protocol.packet.ProtocolPacket;

public abstract class HttpResponse extends ProtocolPacket implements HttpResponseDef {

	@Override
	public void parse(Object object) {
		parseResponse(object);
		fire();
	}

	protected abstract void parseResponse(Object object);

}
