// Stand-in for the limit on logon attempts per key (address or user), written from this
// project's callers: failed attempts within the period count against the key until one succeeds.
package com.garrotia.user;

import java.util.HashMap;
import java.util.Map;

public class LoginThrottle<T>
{
    public LoginThrottle (int maxAttempts, long period)
    {
        _maxAttempts = maxAttempts;
        _period = period;
    }

    /** Notes an attempt; returns false if the key has used up its attempts. */
    public synchronized boolean noteLogin (T key)
    {
        long now = System.currentTimeMillis();
        long[] entry = _attempts.get(key);
        if (entry == null || now - entry[1] > _period) {
            _attempts.put(key, entry = new long[] { 0, now });
        }
        return ++entry[0] <= _maxAttempts;
    }

    /** Clears the key's count after a successful logon. */
    public synchronized void noteLoginSuccess (T key)
    {
        _attempts.remove(key);
    }

    protected final int _maxAttempts;
    protected final long _period;
    protected final Map<T, long[]> _attempts = new HashMap<T, long[]>();
}
