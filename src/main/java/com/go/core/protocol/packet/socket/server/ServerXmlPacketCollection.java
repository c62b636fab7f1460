/*
 * Maps lower-cased packet types to parser instances in one static map shared by all instances, so
 * "Ping" and "PING" find the same entry.
 */
package com.go.core.protocol.packet.socket.server;

import java.util.HashMap;
import java.util.Map;

public class ServerXmlPacketCollection {

	protected static final Map<String, ServerXmlPacket> serverPackets = new HashMap<String, ServerXmlPacket>();

	public static ServerXmlPacketDef getServerPacket(String name) {
		// Unknown names return null; a null name throws NullPointerException.
		return serverPackets.get(name.toLowerCase());
	}

	public void registerServerPacket(ServerXmlPacket serverPacket) {
		// A later packet with the same type replaces the earlier one.
		serverPackets.put(serverPacket.getType().toLowerCase(), serverPacket);
	}

}
