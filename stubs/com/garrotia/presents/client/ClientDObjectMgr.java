// Stand-in for the client's distributed object manager, written from this project's callers.
// No server is connected, so it knows only the objects handed to it locally: events on them
// are applied and delivered on the client's run queue, and other subscriptions fail.
package com.garrotia.presents.client;

import java.util.HashMap;
import java.util.Map;

import com.samskivert.util.RunQueue;

import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DObjectManager;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.ObjectDestroyedEvent;
import com.garrotia.presents.dobj.Subscriber;

public class ClientDObjectMgr implements DObjectManager
{
    public ClientDObjectMgr (RunQueue queue)
    {
        _queue = queue;
    }

    /** Makes a local object known to this manager. */
    public synchronized void registerObject (DObject object)
    {
        object.setOid(--_nextOid);
        object.setManager(this);
        _objects.put(object.getOid(), object);
    }

    public synchronized DObject getObject (int oid)
    {
        return _objects.get(oid);
    }

    public void postEvent (final DEvent event)
    {
        _queue.postRunnable(new Runnable() {
            public void run () {
                DObject target = getObject(event.getTargetOid());
                if (target != null) {
                    target.applyAndNotify(event);
                }
            }
        });
    }

    public <T extends DObject> void subscribeToObject (final int oid, final Subscriber<T> target)
    {
        _queue.postRunnable(new Runnable() {
            public void run () {
                @SuppressWarnings("unchecked") T object = (T)getObject(oid);
                if (object == null) {
                    target.requestFailed(oid, new ObjectAccessException("m.not_connected"));
                } else {
                    object.addSubscriber(target);
                    target.objectAvailable(object);
                }
            }
        });
    }

    public <T extends DObject> void unsubscribeFromObject (int oid, Subscriber<T> target)
    {
        DObject object = getObject(oid);
        if (object != null) {
            object.removeSubscriber(target);
        }
    }

    public void destroyObject (int oid)
    {
        postEvent(new ObjectDestroyedEvent(oid));
    }

    public void postRunnable (Runnable unit)
    {
        _queue.postRunnable(unit);
    }

    /** Forgets every object; called when the client logs off. */
    public synchronized void cleanup ()
    {
        _objects.clear();
    }

    protected RunQueue _queue;
    protected Map<Integer, DObject> _objects = new HashMap<Integer, DObject>();
    protected int _nextOid;
}
