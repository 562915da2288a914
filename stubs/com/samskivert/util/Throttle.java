// Stand-in for the maker's rate limiter, written from this project's callers: at most the given
// number of operations in each period of milliseconds.
package com.samskivert.util;

import java.util.ArrayDeque;

public class Throttle
{
    public Throttle (int operations, long period)
    {
        _operations = operations;
        _period = period;
    }

    /** Notes an operation now; true if it exceeds the limit (and so is not counted). */
    public synchronized boolean throttleOp ()
    {
        long now = System.currentTimeMillis();
        while (!_times.isEmpty() && now - _times.peekFirst() >= _period) {
            _times.removeFirst();
        }
        if (_times.size() >= _operations) {
            return true;
        }
        _times.addLast(now);
        return false;
    }

    protected final int _operations;
    protected final long _period;
    protected final ArrayDeque<Long> _times = new ArrayDeque<Long>();
}
