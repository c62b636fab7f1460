/*
 * Supplies the parser and the packet initializer for one protocol.
 */
package com.go.core.protocol;

public interface ProtocolFactory
{
    ProtocolParser getProtocolParser();

    PacketInitializer getProtocolProcessor();
}
