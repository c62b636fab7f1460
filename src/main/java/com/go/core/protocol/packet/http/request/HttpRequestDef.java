/*
 * Contract for packets that issue an HTTP request.
 */
package com.go.core.protocol.packet.http.request;

public interface HttpRequestDef {

	void sendHttpRequest();

}
