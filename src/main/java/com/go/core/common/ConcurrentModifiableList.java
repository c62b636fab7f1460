/*
 * ArrayList-backed collection that can be changed while it is being iterated. Each iterator it
 * hands out is registered, and every removal by index moves back the cursor of each registered
 * iterator lying past that index, so iteration neither skips nor repeats an element. Additions
 * need no fix-up because hasNext compares the cursor against the live size.
 */
package com.go.core.common;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

public class ConcurrentModifiableList<E> extends AbstractCollection<E>
{

    private final List<E> elements = new ArrayList<E>();
    /**
     * Iterators that remain registered have their cursors shifted on every removal. An iterator
     * leaves this set when its hasNext returns false, or once it is no longer reachable.
     */
    private final Collection<Itr> iterators = Collections.newSetFromMap(new WeakHashMap<Itr, Boolean>());

    @Override
    public boolean add(E o)
    {
        elements.add(o);
        return true;
    }

    public E get(int i)
    {
        return elements.get(i);
    }

    @Override
    public Iterator<E> iterator()
    {
        final Itr result = new Itr();
        iterators.add(result);
        return result;
    }

    /**
     * Removes by index, then fixes cursors: with [a, b, c] and an iterator that has returned a and
     * b (cursor 2), remove(0) leaves [b, c] and moves the cursor to 1, so next returns c.
     */
    public void remove(int i)
    {
        elements.remove(i);
        updateIterators(i);
    }

    @Override
    public boolean remove(Object o)
    {
        // When duplicates exist, only the first equal element is removed.
        final int indexOf = elements.indexOf(o);
        if (indexOf != -1)
        {
            remove(indexOf);
            return true;
        }
        return false;
    }

    @Override
    public int size()
    {
        return elements.size();
    }

    private class Itr implements Iterator<E>
    {
        private int cursor = 0;
        private int lastRet = -1;

        public void decrementCursor()
        {
            if (cursor > 0)
            {
                --cursor;
            }
        }

        public int getCursor()
        {
            return cursor;
        }

        @Override
        public boolean hasNext()
        {
            final boolean result = (cursor != size());
            if (!result)
            {
                iterators.remove(Itr.this);
            }
            return result;
        }

        @Override
        public E next()
        {
            try
            {
                E next = get(cursor);
                lastRet = cursor;
                ++cursor;
                return next;
            }
            catch (IndexOutOfBoundsException e)
            {
                // Turns the list's out-of-range error into the exception the Iterator contract
                // requires at the end.
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove()
        {
            if (lastRet == -1)
                throw new IllegalStateException();
            try
            {
                ConcurrentModifiableList.this.remove(lastRet);
                // If this iterator is still registered, the outer remove has already shifted it,
                // leaving cursor equal to lastRet, so this step only acts after hasNext returned
                // false and unregistered it: with [a, b, c] fully iterated, cursor 3 and lastRet 2
                // become cursor 2.
                if (lastRet < cursor)
                    --cursor;
                lastRet = -1;
            }
            catch (IndexOutOfBoundsException e)
            {
                throw new IllegalStateException();
            }
        }

    }

    private void updateIterators(final int index)
    {
        for (Itr itr : iterators)
        {
            if (itr.getCursor() > index)
            {
                itr.decrementCursor();
            }
        }
    }
}
