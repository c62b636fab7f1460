/*
 * Base for protocol packets: fire runs onEvent once per registered listener, and an exception from
 * one listener is logged by its message so the remaining listeners still receive the event.
 */
package com.go.core.protocol.packet;

import com.go.core.common.Callback;
import com.go.core.logging.Logs;
import com.go.core.protocol.listener.MessageListener;
import com.go.core.protocol.listener.MessageListenerManager;

public abstract class ProtocolPacket implements Packet {

	protected void fire() {
		MessageListenerManager.get().fire(new Callback<MessageListener>() {

			@Override
			public void execute(MessageListener listener) {
				try {
					onEvent(listener);
				} catch (Exception e) {
					Logs.error(e.getMessage());
				}

			}
		});
	}

	public abstract void onEvent(MessageListener listener);

}
