// Stand-in for credentials made of a user name and a password, from this project's callers.
package com.garrotia.presents.net;

import com.garrotia.util.Name;

public class UsernamePasswordCreds extends Credentials
{
    public UsernamePasswordCreds ()
    {
    }

    public UsernamePasswordCreds (Name username, String password)
    {
        _username = username;
        _password = password;
    }

    public Name getUsername ()
    {
        return _username;
    }

    public String getPassword ()
    {
        return _password;
    }

    @Override
    public String toString ()
    {
        StringBuilder buf = new StringBuilder(getClass().getSimpleName()).append("[");
        toString(buf);
        return buf.append("]").toString();
    }

    /** Adds the fields that describe the credentials. */
    protected void toString (StringBuilder buf)
    {
        buf.append("username=").append(_username);
    }

    protected Name _username;
    protected String _password;
}
