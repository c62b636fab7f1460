/*
 * Invocation handler behind the listener proxies: it forwards each call to the wrapped target,
 * sending MessageListener callbacks through UiThreadRunnableThrower and running every other
 * method, such as equals or hashCode, directly.
 */
package com.go.core.protocol.listener;

import com.go.core.threads.UiThreadRunnableThrower;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class MessageListenerHandler implements InvocationHandler {

	private final Object target;

	public MessageListenerHandler(Object instance) {
		this.target = instance;
	}

	public Object invoke(Object proxy, final Method method, final Object[] args) {

		// Callbacks go through the registered thrower and may run later on another thread, so the
		// proxy returns null at once and exceptions from the target are only printed.
		if (method.getDeclaringClass() == MessageListener.class) {

			UiThreadRunnableThrower.doThrow(new Runnable() {

				public void run() {
					try {
						method.invoke(target, args);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
		} else {

			try {
				if (args != null) {
					// 将代理参数替换为其实际目标对象
					Object[] objects = new Object[args.length];
					for (int i = 0; i < args.length; i++) {
						objects[i] = args[i];
						// Unwrapping lets equals on two proxies compare their targets, so the
						// manager's contains check treats two wraps of one listener as the same
						// entry.
						if (args[i] instanceof Proxy) {
							InvocationHandler handler = Proxy.getInvocationHandler(args[i]);
							if (handler instanceof MessageListenerHandler) {
								MessageListenerHandler messageListenerHandler = (MessageListenerHandler) handler;
								objects[i] = messageListenerHandler.target;
							}
						}
					}
					return method.invoke(target, objects);
				} else {
					return method.invoke(target, args);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
