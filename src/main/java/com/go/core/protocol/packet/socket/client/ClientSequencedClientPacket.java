/*
 * Adds no content or event handling of its own: writeTo and onEvent are empty, so everything it
 * yields comes from the wrapped packet.
 */
package com.go.core.protocol.packet.socket.client;

import com.go.core.protocol.listener.MessageListener;
import com.go.core.utils.xml.Document;
import com.go.core.utils.xml.Element;

/**
 * 包装另一个客户端协议包 名称和序列化结果都取自被包装的协议包
 */

public class ClientSequencedClientPacket extends ClientXmlPacket {

	private final ClientXmlPacket packet;

	public ClientSequencedClientPacket(ClientXmlPacket packet) {
		this.packet = packet;
	}

	@Override
	protected String getName() {
		return packet.getName();
	}

	@Override
	protected void writeTo(Element element) {
	}

	@Override
	public void onEvent(MessageListener listener) {
	}

	@Override
	public Object serialize() {
		// The wrapped packet's result must be a Document, or this cast throws ClassCastException.
		Document document = (Document) packet.serialize();
		return document;
	}

}
