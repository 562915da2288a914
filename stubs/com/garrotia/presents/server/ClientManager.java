// Stand-in for the server's client manager, written from this project's callers: keeps the
// sessions by user name and the resolved client objects, and hears of sessions starting and
// ending.
package com.garrotia.presents.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import com.samskivert.util.Lifecycle;

import com.garrotia.presents.data.ClientObject;
import com.garrotia.util.Name;

/**
 * Keeps sessions and resolved client objects by user name, under separate locks, and tells
 * observers when sessions start and end.
 */
@Singleton
public class ClientManager
    implements Lifecycle.ShutdownComponent
{
    /** Hears of client sessions starting and ending. */
    public interface ClientObserver
    {
        void clientSessionDidStart (PresentsSession session);

        void clientSessionDidEnd (PresentsSession session);
    }

    @Inject public ClientManager (ReportManager repmgr, Lifecycle cycle)
    {
        cycle.addComponent(this);
    }

    public void setDefaultSessionFactory (SessionFactory factory)
    {
        _factory = factory;
    }

    /**
     * Nothing in this stub adds sessions to the user map, so lookups give null and counts zero,
     * unlike the library, which maps each logged-on session by user name.
     */
    public PresentsSession getClient (Name username)
    {
        synchronized (_usermap) {
            return _usermap.get(username);
        }
    }

    public synchronized ClientObject getClientObject (Name username)
    {
        return _objmap.get(username);
    }

    /** Notes a client object resolved for the given user. */
    public synchronized void clientResolved (Name username, ClientObject clobj)
    {
        _objmap.put(username, clobj);
    }

    public synchronized Iterable<ClientObject> clientObjects ()
    {
        return new ArrayList<ClientObject>(_objmap.values());
    }

    public int getConnectionCount ()
    {
        synchronized (_usermap) {
            return _usermap.size();
        }
    }

    public void addClientObserver (ClientObserver observer)
    {
        _observers.add(observer);
    }

    public void clientSessionDidStart (PresentsSession session)
    {
        for (ClientObserver observer : _observers) {
            observer.clientSessionDidStart(session);
        }
    }

    protected void clientSessionDidEnd (PresentsSession session)
    {
        synchronized (_usermap) {
            _usermap.values().remove(session);
        }
        synchronized (this) {
            _objmap.values().remove(session.getClientObject());
        }
        for (ClientObserver observer : _observers) {
            observer.clientSessionDidEnd(session);
        }
    }

    public void shutdown ()
    {
        List<PresentsSession> sessions;
        synchronized (_usermap) {
            sessions = new ArrayList<PresentsSession>(_usermap.values());
        }
        for (PresentsSession session : sessions) {
            session.shutdown();
        }
    }

    protected SessionFactory _factory;
    protected final List<ClientObserver> _observers = new ArrayList<ClientObserver>();
    protected final Map<Name, PresentsSession> _usermap = new HashMap<Name, PresentsSession>();
    protected final Map<Name, ClientObject> _objmap = new HashMap<Name, ClientObject>();

    @Inject protected Injector _injector;
}
