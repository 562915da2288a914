// Stand-in for a client's logon request, written from this project's callers.
package com.garrotia.presents.net;

import java.util.TimeZone;

import com.garrotia.io.Streamable;

public class AuthRequest implements Streamable
{
    public AuthRequest (Credentials creds, String version, String[] bootGroups)
    {
        _creds = creds;
        _version = version;
        _bootGroups = bootGroups;
    }

    public Credentials getCredentials ()
    {
        return _creds;
    }

    public String getVersion ()
    {
        return _version;
    }

    /**
     * This JVM's default zone; the library's gives the zone the client sent.
     */
    public TimeZone getTimeZone ()
    {
        return TimeZone.getDefault();
    }

    protected Credentials _creds;
    protected String _version;
    protected String[] _bootGroups;
}
