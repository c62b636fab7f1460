/*
 * Thread factory that creates one ContextThread per request, using the given prefix or "Context
 * Thread ", whose trailing space separates the counter.
 */
package com.go.core.threads;

import java.util.concurrent.ThreadFactory;

public class ContextThreadFactory implements ThreadFactory {

    private static final String DEFAULT_THREAD_NAME = "Context Thread ";

    private final String threadName;

    public ContextThreadFactory() {
        this(DEFAULT_THREAD_NAME);
    }

    public ContextThreadFactory(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new ContextThread(threadName, r);
    }

}
