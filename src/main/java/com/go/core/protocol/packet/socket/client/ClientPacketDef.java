/*
 * Client packet contract with one serialize method returning an Object.
 */
package com.go.core.protocol.packet.socket.client;

import com.go.core.protocol.packet.Packet;

/**
 * 客户端协议包
 */

public interface ClientPacketDef extends Packet {

	Object serialize();

}
