/*
 * XML ProtocolFactory: returns the shared XmlProtocolParser singleton as parser and null as packet
 * initializer.
 */
package com.go.core.protocol;

public class XmlProtocolFactory implements ProtocolFactory
{
    @Override
    public ProtocolParser getProtocolParser()
    {
        return XmlProtocolParser.get();
    }

    @Override
    public PacketInitializer getProtocolProcessor()
    {
        return null;
    }
}
