// Plain stand-in for the partner sign-in service, written from this project's callers: no
// partner service is reached and every sign-in is refused.
package com.garrotia.sega;

public class SegaPass
{
    public SegaPass (String endpoint)
    {
        _endpoint = endpoint;
    }

    public SegaAuthResponse authenticate (String email, String password)
    {
        return new SegaAuthResponse();
    }

    protected final String _endpoint;
}
