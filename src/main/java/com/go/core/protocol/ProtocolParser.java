/*
 * Turns a raw incoming message into a ServerXmlPacketDef handed to the given callback.
 */
package com.go.core.protocol;

import com.go.core.common.Callback;
import com.go.core.protocol.packet.socket.server.ServerXmlPacketDef;

public interface ProtocolParser
{
    public void parseMessageAsync(Object message,
                                  Callback<ServerXmlPacketDef> callback);
}
