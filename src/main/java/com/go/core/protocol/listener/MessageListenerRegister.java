/*
 * Keeps one listener for its owner, wrapped in the UI-aware proxy, and adds it to or removes it
 * from the shared MessageListenerManager.
 */
package com.go.core.protocol.listener;

public class MessageListenerRegister {

	private MessageListener listener;

	private boolean registered = false;

	public boolean containsListener() {
		return listener != null;
	}

	public boolean isRegistered() {
		return registered;
	}

	/**
	 * Re-adds the kept proxy after unregister; with none stored, the manager ignores the null.
	 */
	public void register() {
		registered = true;
		MessageListenerManager.get().addListener(listener);
	}

	/**
	 * The old proxy is removed first, so only the newest listener stays registered; a null
	 * argument changes nothing.
	 */
	public void register(MessageListener listener) {
		if (listener != null) {
			registered = true;
			if (this.listener != null) {
				MessageListenerManager.get().removeListener(this.listener);
			}
			this.listener = UiAwareMessageListeners.toUiSafeListener(listener);
			MessageListenerManager.get().addListener(this.listener);
		}
	}

	public void unregister() {
		if (listener != null) {
			registered = false;
			MessageListenerManager.get().removeListener(listener);
		}
	}

}
