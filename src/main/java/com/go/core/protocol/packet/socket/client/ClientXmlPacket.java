package com.go.core.protocol.packet.socket.client;

import com.go.core.protocol.packet.ProtocolPacket;
import com.go.core.utils.xml.Document;
import com.go.core.utils.xml.DocumentCreator;
import com.go.core.utils.xml.Element;

/**
 * 客户端XML协议包: serialize() gives a Document whose element is named getName() and filled by
 * writeTo.
 */
public abstract class ClientXmlPacket extends ProtocolPacket implements ClientPacketDef {

	protected abstract String getName();

	protected abstract void writeTo(Element element);

	@Override
	public Object serialize() {
		Document document = DocumentCreator.createDocument();
		Element element = document.createElement(getName());
		writeTo(element);
		document.appendChild(element);
		return document;
	}
}
