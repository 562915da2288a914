// Stand-in for the set of access tokens a user holds, written from this project's callers.
package com.garrotia.crowd.data;

import com.garrotia.io.SimpleStreamableObject;

public class TokenRing extends SimpleStreamableObject
{
    /** The token of an administrator. */
    public static final int ADMIN = 0x01;

    /** The token of a support agent. */
    public static final int SUPPORT = 0x08;

    public TokenRing ()
    {
    }

    public TokenRing (int tokens)
    {
        _tokens = tokens;
    }

    public boolean isAdmin ()
    {
        return holdsToken(ADMIN);
    }

    public boolean isSupport ()
    {
        return holdsToken(SUPPORT);
    }

    /** Short name of {@link #isAdmin}. */
    public boolean iD ()
    {
        return isAdmin();
    }

    /** Whether all the given token bits are held. */
    public boolean holdsToken (int token)
    {
        return (_tokens & token) == token;
    }

    /** Whether any of the given token bits is held. */
    public boolean holdsAnyToken (int tokens)
    {
        return (_tokens & tokens) != 0;
    }

    public void setToken (int token)
    {
        _tokens |= token;
    }

    public int getTokens ()
    {
        return _tokens;
    }

    protected int _tokens;
}
