/*
 * Process-wide registry of message listeners: a lazily created singleton holds them, and fire
 * hands each one, in insertion order, to the given callback.
 */
package com.go.core.protocol.listener;

import com.go.core.common.Callback;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageListenerManager {

	/**
	 * A concurrent queue lets fire iterate while other threads add or remove listeners, without a
	 * ConcurrentModificationException.
	 */
	private final ConcurrentLinkedQueue<MessageListener> listeners = new ConcurrentLinkedQueue<MessageListener>();

	private static MessageListenerManager manager = null;

	public static synchronized MessageListenerManager get() {
		if (manager == null) {
			manager = new MessageListenerManager();
		}
		return manager;
	}

	public void addListener(MessageListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void fire(Callback<MessageListener> callback) {
		for (MessageListener listener : listeners) {
			if (listener != null) {
				callback.execute(listener);
			}
		}
	}

	public void removeListener(MessageListener listener) {
		if (listener != null)
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
	}
}
