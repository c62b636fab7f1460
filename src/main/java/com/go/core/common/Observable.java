/*
 * Keeps listeners in insertion order in a ConcurrentModifiableList, so a callback run by fire may
 * add or remove listeners without breaking the loop. Duplicate listeners are kept, and
 * removeListener drops only the first match.
 */
package com.go.core.common;

/**
 * Observable class keeping its listeners in a {@link ConcurrentModifiableList}.
 * 
 */
public class Observable<Listener>
{

    private final ConcurrentModifiableList<Listener> listeners;

    public Observable()
    {
        this.listeners = new ConcurrentModifiableList<Listener>();
    }

    public void addListener(final Listener listener)
    {
        listeners.add(listener);
    }

    public void fire(Callback<Listener> callback)
    {
        for (Listener listener : listeners)
        {
            callback.execute(listener);
        }
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }
}
