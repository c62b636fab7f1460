package com.go.core.protocol;

/**
 * Interface to process initialization passed packets.
 * 
 */
public interface PacketInitializer
{
    /**
     * Called with no arguments; XmlProtocolFactory returns no instance of this.
     */
    void initializePackets();
}
