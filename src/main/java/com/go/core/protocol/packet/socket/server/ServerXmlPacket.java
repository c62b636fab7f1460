/*
 * Parses a server message, which must be an Element, through the subclass, then fires listeners;
 * getType is the key ServerXmlPacketCollection files it under.
 */
package com.go.core.protocol.packet.socket.server;

import com.go.core.protocol.packet.ProtocolPacket;
import com.go.core.utils.xml.Element;

public abstract class ServerXmlPacket extends ProtocolPacket implements ServerXmlPacketDef {

	@Override
	public void parse(Object message) {
		Element element = (Element) message;
		parseElement(element);
		fire();

	}

	protected abstract void parseElement(Element element);

	public abstract String getType();

}
