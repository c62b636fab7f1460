/*
 * Sink for protocol log text: general info, sent messages and received messages.
 */
package com.go.core.logging;

public interface ProtocolLogger
{

    public void info(String message);

    public void send(String message);

    public void receive(String message);

}
