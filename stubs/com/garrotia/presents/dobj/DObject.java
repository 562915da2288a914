// Stand-in for the distributed object of the client/server framework, written from this
// project's callers: attribute, element and set changes are posted as events on the object
// manager's queue, applied there and then handed to the object's listeners.
package com.garrotia.presents.dobj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.garrotia.io.Streamable;

public class DObject implements Streamable
{
    public int getOid ()
    {
        return _oid;
    }

    public void setOid (int oid)
    {
        _oid = oid;
    }

    public void setManager (DObjectManager omgr)
    {
        _omgr = omgr;
    }

    public boolean isActive ()
    {
        return _omgr != null && !_destroyed;
    }

    public void setAccessController (AccessController controller)
    {
        _controller = controller;
    }

    public AccessController getAccessController ()
    {
        return _controller;
    }

    public void addListener (ChangeListener listener)
    {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    /** Adds a listener; a weak one is held the same way here. */
    public void addListener (ChangeListener listener, boolean weak)
    {
        addListener(listener);
    }

    public void removeListener (ChangeListener listener)
    {
        _listeners.remove(listener);
    }

    public void addSubscriber (Subscriber<?> sub)
    {
        if (!_subs.contains(sub)) {
            _subs.add(sub);
        }
    }

    public void removeSubscriber (Subscriber<?> sub)
    {
        _subs.remove(sub);
    }

    /** Reads the named field. */
    public Object getAttribute (String name)
    {
        try {
            return getClass().getField(name).get(this);
        } catch (Exception e) {
            throw new IllegalArgumentException("No readable field " + name + " on " + who(), e);
        }
    }

    /** Sets the named field without telling anyone. */
    public void setAttribute (String name, Object value)
    {
        try {
            getClass().getField(name).set(this, value);
        } catch (Exception e) {
            throw new IllegalArgumentException("No writable field " + name + " on " + who(), e);
        }
    }

    /** Sets the named field and tells the listeners. */
    public void changeAttribute (String name, Object value)
    {
        Object ovalue = getAttribute(name);
        setAttribute(name, value);
        requestAttributeChange(name, value, ovalue);
    }

    /** Returns the local attribute of the given class, or null. */
    public <T> T getLocal (Class<T> key)
    {
        return key.cast(_locals.get(key));
    }

    /** Sets (or with null clears) a server-side local attribute. */
    public <T> void setLocal (Class<T> key, T attr)
    {
        if (attr == null) {
            _locals.remove(key);
        } else {
            _locals.put(key, attr);
        }
    }

    /** A short description of the object for logs. */
    public String who ()
    {
        StringBuilder buf = new StringBuilder("(");
        addWhoData(buf);
        return buf.append(")").toString();
    }

    /** Adds what identifies the object to its description. */
    protected void addWhoData (StringBuilder buf)
    {
        buf.append(getClass().getSimpleName()).append(" ").append(_oid);
    }

    public void startTransaction ()
    {
        if (_tevent == null) {
            _tevent = new CompoundEvent(_oid);
        }
        _tcount++;
    }

    public void commitTransaction ()
    {
        if (_tcount > 0 && --_tcount == 0) {
            CompoundEvent event = _tevent;
            _tevent = null;
            if (!event.getEvents().isEmpty()) {
                dispatch(event);
            }
        }
    }

    /** Notes one more holder of a reference to the object. */
    public void reference ()
    {
        _refs++;
    }

    /** Drops a reference; returns true when none is left. */
    public boolean release ()
    {
        return --_refs <= 0;
    }

    /** Posts a message event to the listeners of this object. */
    public void postMessage (String name, Object... args)
    {
        postEvent(new MessageEvent(_oid, name, args));
    }

    /** Posts an event on the object manager's queue (or into the open transaction). */
    public void postEvent (DEvent event)
    {
        if (_tevent != null) {
            _tevent.postEvent(event);
        } else {
            dispatch(event);
        }
    }

    /** Asks the manager to destroy this object. */
    public void destroy ()
    {
        if (_omgr != null) {
            _omgr.destroyObject(_oid);
        } else {
            _destroyed = true;
        }
    }

    /** Tells every listener of the event that it arrived. */
    public void notifyListeners (DEvent event)
    {
        for (Object listener : _listeners.toArray()) {
            try {
                event.notifyListener(listener);
                if (listener instanceof EventListener) {
                    ((EventListener)listener).eventReceived(event);
                }
            } catch (Throwable t) {
                System.err.println("Listener choked on event " + event + ": " + t);
                t.printStackTrace();
            }
        }
    }

    /** A short description of the object for logs, its class and oid. */
    public String which ()
    {
        return who();
    }

    @Override
    public String toString ()
    {
        return who();
    }

    protected void requestAttributeChange (String name, Object value, Object oldValue)
    {
        postEvent(new AttributeChangedEvent(_oid, name, value, oldValue));
    }

    protected void requestElementUpdate (String name, int index, Object value, Object oldValue)
    {
        postEvent(new ElementUpdatedEvent(_oid, name, value, oldValue, index));
    }

    protected <T extends DSet.Entry> void requestEntryAdd (String name, DSet<T> set, T entry)
    {
        postEvent(new EntryAddedEvent<T>(_oid, name, entry, set));
    }

    protected <T extends DSet.Entry> void requestEntryRemove (
        String name, DSet<T> set, Comparable<?> key)
    {
        postEvent(new EntryRemovedEvent<T>(_oid, name, key, set));
    }

    protected <T extends DSet.Entry> void requestEntryUpdate (String name, DSet<T> set, T entry)
    {
        postEvent(new EntryUpdatedEvent<T>(_oid, name, entry, set));
    }

    /** Without a manager the event is applied and delivered at once. */
    protected void dispatch (DEvent event)
    {
        if (_omgr != null) {
            _omgr.postEvent(event);
        } else {
            applyAndNotify(event);
        }
    }

    /** Applies an event to this object and tells the listeners; called on the event thread. */
    public void applyAndNotify (DEvent event)
    {
        try {
            if (event.applyToObject(this)) {
                notifyListeners(event);
            }
        } catch (ObjectAccessException oae) {
            System.err.println("Event failed to apply " + event + ": " + oae);
        }
    }

    /** Marks this object destroyed; called by the manager. */
    public void setDestroyed ()
    {
        _destroyed = true;
    }

    protected transient int _oid;
    protected transient DObjectManager _omgr;
    protected transient AccessController _controller;
    protected transient boolean _destroyed;
    protected transient List<Object> _listeners = new ArrayList<Object>();
    protected transient List<Subscriber<?>> _subs = new ArrayList<Subscriber<?>>();
    protected transient Map<Class<?>, Object> _locals = new HashMap<Class<?>, Object>();
    protected transient CompoundEvent _tevent;
    protected transient int _tcount;
    protected transient int _refs;
}
