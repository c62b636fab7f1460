package com.go.core.protocol.packet;

/**
 * 数据包 协议包
 */

public interface Packet {

}
