/*
 * Names each new thread as the prefix, a hyphen and the next counter value, for example "io-0"
 * then "io-1"; passing one AtomicLong to several factories makes them share one numbering
 * sequence.
 */
package com.go.core.threads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class NamedThreadFactory implements ThreadFactory {

	private final String name;

	private final AtomicLong idGenerator;

	public NamedThreadFactory(String name) {
		this(name, new AtomicLong());
	}

	public NamedThreadFactory(String name, AtomicLong oneForAll) {
		this.name = name;
		idGenerator = oneForAll;

	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, name + '-' + idGenerator.getAndIncrement());
	}

}
