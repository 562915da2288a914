// Stand-in for a subscription to a distributed object that may be started and stopped at any
// time, written from this project's callers: the subscriber hears of the object once it is
// available, and the listener (if any) is added to it until the subscription stops.
package com.garrotia.presents.util;

import com.garrotia.presents.dobj.ChangeListener;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DObjectManager;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.Subscriber;

public class SafeSubscriber<T extends DObject>
    implements Subscriber<T>
{
    public SafeSubscriber (int oid, Subscriber<T> subscriber)
    {
        this(oid, subscriber, null);
    }

    public SafeSubscriber (int oid, Subscriber<T> subscriber, ChangeListener listener)
    {
        _oid = oid;
        _subscriber = subscriber;
        _listener = listener;
    }

    public boolean isActive ()
    {
        return _active;
    }

    public void subscribe (DObjectManager omgr)
    {
        if (_active) {
            return;
        }
        _active = true;
        omgr.subscribeToObject(_oid, this);
    }

    public void unsubscribe (DObjectManager omgr)
    {
        if (!_active) {
            return;
        }
        _active = false;
        if (_object != null) {
            if (_listener != null) {
                _object.removeListener(_listener);
            }
            omgr.unsubscribeFromObject(_oid, this);
            _object = null;
        }
    }

    public void objectAvailable (T object)
    {
        if (!_active) {
            return;
        }
        _object = object;
        if (_listener != null) {
            object.addListener(_listener);
        }
        _subscriber.objectAvailable(object);
    }

    public void requestFailed (int oid, ObjectAccessException cause)
    {
        _active = false;
        _subscriber.requestFailed(oid, cause);
    }

    protected int _oid;
    protected Subscriber<T> _subscriber;
    protected ChangeListener _listener;
    protected boolean _active;
    protected T _object;
}
