/*
 * Wraps a listener in a dynamic proxy that implements only MessageListener and delegates to
 * MessageListenerHandler; a null listener throws NullPointerException at getClass.
 */
package com.go.core.protocol.listener;

import java.lang.reflect.Proxy;

public class UiAwareMessageListeners {

	public static MessageListener toUiSafeListener(MessageListener listener) {
		MessageListenerHandler handler = new MessageListenerHandler(listener);
		Class<?>[] classArray = new Class[] { MessageListener.class };
		MessageListener baseMessageListener = (MessageListener) Proxy.newProxyInstance(listener.getClass().getClassLoader(), classArray, handler);
		return baseMessageListener;
	}

}
