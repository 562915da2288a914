// Stand-in for the maker's account name value, written from this project's callers.
package com.samskivert.servlet.user;

public class Username
{
    public Username (String username)
    {
        _username = username;
    }

    public String getUsername ()
    {
        return _username;
    }

    @Override public String toString ()
    {
        return _username;
    }

    protected String _username;
}
