// Stand-in for the game client's connection to the server, written from this project's
// callers. The network is not rebuilt: a logon reports a connection failure to the client's
// own observers, so the client is never logged on; services it is asked for fail their
// listeners the same way.
package com.garrotia.presents.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.samskivert.util.RunQueue;

import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.dobj.DObjectManager;
import com.garrotia.presents.net.AuthResponseData;
import com.garrotia.presents.net.BootstrapData;
import com.garrotia.presents.net.Credentials;

public class Client
{
    /** The ports tried when none are configured. */
    public static final int[] DEFAULT_SERVER_PORTS = { 47624 };

    /** The datagram ports tried when none are configured. */
    public static final int[] DEFAULT_DATAGRAM_PORTS = { 47625 };

    public Client (Credentials creds, RunQueue runQueue)
    {
        _creds = creds;
        _runQueue = runQueue;
        _omgr = new r(runQueue);
    }

    public void setServer (String hostname, int[] ports, int[] datagramPorts)
    {
        _hostname = hostname;
        _ports = ports;
        _datagramPorts = datagramPorts;
    }

    public void setVersion (String version)
    {
        _version = version;
    }

    public void addServiceGroup (String group)
    {
        _groups.add(group);
    }

    public void setPublicKey (String key)
    {
        _publicKey = key;
    }

    public void setRequireSecureAuth (boolean require)
    {
        _requireSecureAuth = require;
    }

    public void setCredentials (Credentials creds)
    {
        _creds = creds;
    }

    public Credentials getCredentials ()
    {
        return _creds;
    }

    public void addClientObserver (ClientObserver observer)
    {
        _observers.add(observer);
    }

    public void removeClientObserver (ClientObserver observer)
    {
        _observers.remove(observer);
    }

    public String getHostname ()
    {
        return _hostname;
    }

    public boolean getTransmitDatagrams ()
    {
        return false;
    }

    public boolean isLoggedOn ()
    {
        return _clobj != null;
    }

    /** Whether a logon is under way or done. */
    public boolean isActive ()
    {
        return _active;
    }

    /** Starts a logon; with no network it fails, and the observers hear so. */
    public boolean logon ()
    {
        if (_active) {
            return false;
        }
        _active = true;
        for (ClientObserver obs : observers()) {
            obs.clientWillLogon(this);
        }
        _comm = createCommunicator();
        _runQueue.postRunnable(new Runnable() {
            public void run () {
                _active = false;
                _comm = null;
                Exception cause = new LogonException("m.network_error");
                for (ClientObserver obs : observers()) {
                    obs.clientFailedToLogon(Client.this, cause);
                }
            }
        });
        return true;
    }

    /** Logs off; returns false if the logoff was refused. */
    public boolean logoff (boolean abortable)
    {
        if (!_active && _clobj == null) {
            return true;
        }
        for (ClientObserver obs : observers()) {
            if (!obs.clientWillLogoff(this) && abortable) {
                return false;
            }
        }
        _active = false;
        _clobj = null;
        _omgr.cleanup();
        for (ClientObserver obs : observers()) {
            obs.clientDidLogoff(this);
        }
        for (ClientObserver obs : observers()) {
            obs.clientDidClear(this);
        }
        return true;
    }

    /** Moves to another server; with no network the move fails. */
    public void moveToServer (String hostname, int[] ports, int[] datagramPorts,
        InvocationService.ConfirmListener listener)
    {
        setServer(hostname, ports, datagramPorts);
        listener.requestFailed("m.network_error");
    }

    /** Returns the service; with no connection its calls fail their listeners. */
    public <T> T requireService (Class<T> sclass)
    {
        return sclass.cast(Proxy.newProxyInstance(sclass.getClassLoader(), new Class<?>[] { sclass },
            new InvocationHandler() {
                public Object invoke (Object proxy, Method method, Object[] args) {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? (Object)(proxy == args[0]) :
                            method.getName().equals("hashCode") ?
                            (Object)System.identityHashCode(proxy) : "Service[" + sclass + "]";
                    }
                    for (Object arg : (args == null) ? new Object[0] : args) {
                        if (arg instanceof InvocationService.InvocationListener) {
                            ((InvocationService.InvocationListener)arg).requestFailed(
                                "m.not_connected");
                        }
                    }
                    return null;
                }
            }));
    }

    public <T> T getService (Class<T> sclass)
    {
        return requireService(sclass);
    }

    public DObjectManager getDObjectManager ()
    {
        return _omgr;
    }

    /** The oid of the client object, or 0 when not logged on. */
    public int getClientOid ()
    {
        return (_clobj == null) ? 0 : _clobj.getOid();
    }

    public ClientObject getClientObject ()
    {
        return _clobj;
    }

    public BootstrapData getBootstrapData ()
    {
        return _bstrap;
    }

    public AuthResponseData getAuthResponseData ()
    {
        return _authData;
    }

    public RunQueue getRunQueue ()
    {
        return _runQueue;
    }

    /** Converts a local time to the server's clock; with no server the clocks are the same. */
    public long toServerTime (long localTime)
    {
        return localTime;
    }

    public InvocationDirector getInvocationDirector ()
    {
        return _invdir;
    }

    /** The secret shared with the server for this session, or null when not logged on. */
    public byte[] getSecret ()
    {
        return _secret;
    }

    protected Communicator createCommunicator ()
    {
        return new ClientCommunicator(this);
    }

    /** Called when the server sends its bootstrap data. */
    protected void gotBootstrap (BootstrapData data, DObjectManager omgr)
    {
        _bstrap = data;
    }

    protected List<ClientObserver> observers ()
    {
        return new ArrayList<ClientObserver>(_observers);
    }

    // the short names callers use for the members above

    public void bH (String group)
    {
        addServiceGroup(group);
    }

    public void bG (String key)
    {
        setPublicKey(key);
    }

    public void C (boolean require)
    {
        setRequireSecureAuth(require);
    }

    public boolean D (boolean abortable)
    {
        return logoff(abortable);
    }

    public <T> T aR (Class<T> sclass)
    {
        return requireService(sclass);
    }

    protected Communicator pD ()
    {
        return (Communicator)createCommunicator();
    }

    protected void b (BootstrapData data, DObjectManager omgr)
    {
        gotBootstrap(data, omgr);
    }

    protected Credentials _creds;
    protected RunQueue _runQueue;
    protected r _omgr;
    protected String _hostname, _version, _publicKey;
    protected int[] _ports, _datagramPorts;
    protected boolean _requireSecureAuth, _active;
    protected List<String> _groups = new ArrayList<String>();
    protected List<ClientObserver> _observers = new ArrayList<ClientObserver>();
    protected ClientObject _clobj;
    protected BootstrapData _bstrap;
    protected AuthResponseData _authData;
    protected byte[] _secret;
    protected Communicator _comm;
    protected InvocationDirector _invdir = new InvocationDirector();
}
