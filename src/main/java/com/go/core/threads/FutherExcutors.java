/*
 * Creates a pool whose core and maximum sizes both equal nThreads, with a caller-supplied queue;
 * under the default policy a full bounded queue makes submissions throw
 * RejectedExecutionException, and nThreads below one throws IllegalArgumentException.
 */
package com.go.core.threads;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FutherExcutors {

	public static ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory, BlockingQueue<Runnable> queue) {
		return new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, queue, threadFactory);
	}

}
