/*
 * Contract for packets that parse a raw response object.
 */
package com.go.core.protocol.packet.http.response;

public interface HttpResponseDef {

	void parse(Object object);

}
