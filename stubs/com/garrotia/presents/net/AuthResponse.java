// Stand-in for the server's answer to a logon request, written from this project's callers.
package com.garrotia.presents.net;

public class AuthResponse extends DownstreamMessage
{
    public AuthResponse (AuthResponseData data)
    {
        _data = data;
    }

    /** Server-side data the authenticator passes to the session; never sent. */
    public transient Object authdata;

    public AuthResponseData getData ()
    {
        return _data;
    }

    protected AuthResponseData _data;
}
