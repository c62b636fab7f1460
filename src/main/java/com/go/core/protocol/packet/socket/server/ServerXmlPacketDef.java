package com.go.core.protocol.packet.socket.server;

/**
 * 服务器协议包
 */

public interface ServerXmlPacketDef {

	/**
	 * message is the server payload. ServerXmlPacket expects an Element.
	 */
	void parse(Object message);

}
