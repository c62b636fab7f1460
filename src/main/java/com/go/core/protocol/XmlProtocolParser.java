/*
 * Treats the root element's tag name as a command, picks the matching packet from
 * ServerXmlPacketCollection, lets it parse the root and passes it to the callback, all on the
 * calling thread before the method returns.
 */
package com.go.core.protocol;

import com.go.core.common.Callback;
import com.go.core.protocol.packet.socket.server.ServerXmlPacketCollection;
import com.go.core.protocol.packet.socket.server.ServerXmlPacketDef;
import com.go.core.utils.xml.Document;
import com.go.core.utils.xml.Element;

/**
 * Parses server messages given as xml documents into server packets.
 * 
 */
public class XmlProtocolParser implements ProtocolParser
{

    private static XmlProtocolParser INSTANCE = new XmlProtocolParser();

    public static XmlProtocolParser get()
    {
        return INSTANCE;
    }

    private XmlProtocolParser()
    {
        // nothing to do
    }

    @Override
    public void parseMessageAsync(Object message,
                                         Callback<ServerXmlPacketDef> callback)
    {
        // The message must be a com.go.core.utils.xml Document; any other object makes this cast
        // throw ClassCastException.
        Document document = (Document) message;
        final Element root = document.getDocumentElement();
        final String command = root.getTagName();
        final ServerXmlPacketDef packet = ServerXmlPacketCollection.getServerPacket(command);
        // An unknown tag name yields null, and the message is dropped without calling the
        // callback.
        if (packet != null)
        {
            packet.parse(root);
            callback.execute(packet);
        }
    }
}
