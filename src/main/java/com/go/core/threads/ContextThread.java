/*
 * Thread that names itself from a prefix plus a class-wide counter and carries a key-value context
 * meant only for itself. Every context method first calls validate, which throws
 * IllegalAccessException when the calling thread's name differs from this thread's name.
 */
package com.go.core.threads;

import java.util.HashMap;

public class ContextThread extends Thread {

    private static long id = 0;

    /**
     * Plain HashMap without locking; it relies on the owner-only check in validate.
     */
    private final HashMap<String, Object> context = new HashMap<String, Object>();

    static {
        // Set once at class load. It replaces the JVM-wide default, so uncaught exceptions in
        // threads without their own handler are printed to standard error here.
        setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                ex.printStackTrace(System.err);
            }
        });
    }

    public ContextThread(String threadName, Runnable runnable) {
        super(runnable);
        synchronized (ContextThread.class) {
            // Locking on the class makes reading and incrementing the shared id atomic, giving
            // names such as "Context Thread 0", then "Context Thread 1".
            setName(threadName + id++);
        }
    }

    public void addContext(String key, Object value) throws IllegalAccessException {
        validate();
        context.put(key, value);
    }

    public boolean containsContext(String key) throws IllegalAccessException {
        validate();
        return context.containsKey(key);
    }

    public Object getContext(String key) throws IllegalAccessException {
        validate();
        return context.get(key);
    }

    public void removeContext(String key) throws IllegalAccessException {
        validate();
        context.remove(key);
    }

    private void validate() throws IllegalAccessException {
        // Compares names, not thread identity, so any thread with an equal name passes.
        if (!Thread.currentThread().getName().equals(getName())) {
            throw new IllegalAccessException("Can't access it from other threads");
        }
    }

}
