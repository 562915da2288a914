// Stand-in for the maker's blocking queue, written from this project's callers: get() waits for
// an element appended by another thread.
package com.samskivert.util;

import java.util.concurrent.LinkedBlockingQueue;

public class Queue<T>
{
    public static <T> Queue<T> newQueue ()
    {
        return new Queue<T>();
    }

    public void append (T item)
    {
        _items.add(item);
    }

    public T get ()
    {
        while (true) {
            try {
                return _items.take();
            } catch (InterruptedException ie) {
                // keep waiting
            }
        }
    }

    protected final LinkedBlockingQueue<T> _items = new LinkedBlockingQueue<T>();
}
