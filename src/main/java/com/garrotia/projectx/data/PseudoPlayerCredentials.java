package com.garrotia.projectx.data;

import com.garrotia.util.Name;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The credentials of a robot player (see tools.PseudoPlayer): each gets a name of its own, and all
 * log on with the password that the server's config gives them.
 */
public class PseudoPlayerCredentials extends ProjectXCredentials
{
    /**
     * Creates credentials under a fresh robot name with the given password.
     */
    public PseudoPlayerCredentials (String password, boolean encrypted)
    {
        // The name joins the prefix, the time in milliseconds mod 100000 in base 36, and a
        // counter. At time 12345 and count 1 it is "pseudo_9ix_1". The time part repeats every 100
        // seconds, and the counter keeps names apart within one process.
        super(new Name(NAME_PREFIX + Long.toString(System.currentTimeMillis() % 100000L, 36) +
            "_" + _count.incrementAndGet()), password, encrypted);
    }

    /**
     * Creates credentials that resume the given session under the given name.
     */
    public PseudoPlayerCredentials (String sessionId, String username)
    {
        super(sessionId, username);
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public PseudoPlayerCredentials ()
    {
    }

    /** The prefix of robot players' names. */
    public static final String NAME_PREFIX = "pseudo_";

    /** Counts the credentials made in this process, to keep names apart. */
    protected static final AtomicInteger _count = new AtomicInteger();
}
