// Stand-in for a client's session on the server, written from this project's callers. With no
// network the session has no connection: it holds the client object, the logon request and the
// authentication data, and runs the start and end hooks its subclasses override.
package com.garrotia.presents.server;

import com.google.inject.Inject;

import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.net.AuthRequest;
import com.garrotia.presents.net.BootstrapData;
import com.garrotia.presents.net.Credentials;
import com.garrotia.util.Name;

public class PresentsSession
{
    public ClientObject getClientObject ()
    {
        return _clobj;
    }

    public Name getAuthName ()
    {
        return _authname;
    }

    public Credentials getCredentials ()
    {
        return (_areq == null) ? null : _areq.getCredentials();
    }

    public long getSessionStamp ()
    {
        return _sessionStamp;
    }

    /** The client's address; sessions here have no socket, so null. */
    public java.net.InetAddress getInetAddress ()
    {
        return null;
    }

    /** Starts the session for a resolved client object. */
    public void startSession (Name authname, AuthRequest areq, Object authdata, ClientObject clobj)
    {
        _authname = authname;
        _areq = areq;
        _authdata = authdata;
        _clobj = clobj;
        sessionWillStart();
        _clmgr.clientSessionDidStart(this);
    }

    /** Ends the session on the event thread and destroys the client object. */
    public void endSession ()
    {
        _omgr.postRunnable(new Runnable() {
            public void run () {
                sessionDidEnd();
                _clmgr.clientSessionDidEnd(this_());
                if (_clobj != null && _clobj.isActive()) {
                    _clobj.destroy();
                }
            }
        });
    }

    /** Sets the session's network connection; sessions here have none, so it is only kept. */
    protected void setConnection (Object conn)
    {
        _conn = conn;
    }

    /** Called when the server shuts down. */
    public void shutdown ()
    {
    }

    protected PresentsSession this_ ()
    {
        return this;
    }

    protected void sessionWillStart ()
    {
    }

    protected void sessionDidEnd ()
    {
    }

    protected void sessionConnectionClosed ()
    {
    }

    protected BootstrapData createBootstrapData ()
    {
        return new BootstrapData();
    }

    protected void populateBootstrapData (BootstrapData data)
    {
        // Only the client oid is filled in this stub; the real session also lists the bootstrap
        // services for the client.
        data.clientOid = (_clobj == null) ? 0 : _clobj.getOid();
    }

    protected ClientObject _clobj;
    protected Object _conn;
    protected Name _authname;
    protected AuthRequest _areq;
    protected Object _authdata;
    protected long _sessionStamp = System.currentTimeMillis();

    @Inject protected ClientManager _clmgr;
    @Inject protected PresentsDObjectMgr _omgr;
}
