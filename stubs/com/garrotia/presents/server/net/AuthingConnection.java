// Stand-in for a connection going through logon, written from this project's callers. No
// socket stands behind it: it holds the request, the response and the name it authenticated.
package com.garrotia.presents.server.net;

import com.garrotia.presents.net.AuthRequest;
import com.garrotia.presents.net.AuthResponse;
import com.garrotia.presents.net.DownstreamMessage;
import com.garrotia.util.Name;

public class AuthingConnection
{
    public AuthingConnection (AuthRequest areq)
    {
        _areq = areq;
    }

    public AuthRequest getAuthRequest ()
    {
        return _areq;
    }

    public void setAuthResponse (AuthResponse arsp)
    {
        _arsp = arsp;
    }

    public Name getAuthName ()
    {
        return _authname;
    }

    public void setAuthName (Name authname)
    {
        _authname = authname;
    }

    /** The client's address; there is no socket here, so null. */
    public java.net.InetAddress getInetAddress ()
    {
        return null;
    }

    /** Sends a message to the client; there is no client on the other end here. */
    public void postMessage (DownstreamMessage msg)
    {
        if (msg instanceof AuthResponse) {
            _arsp = (AuthResponse)msg;
        }
    }

    protected AuthRequest _areq;
    protected AuthResponse _arsp;
    protected Name _authname;
}
