// Stand-in for the server's distributed object manager, written from this project's callers:
// holds the registered objects by oid and runs posted units, intervals and object events in
// order on its own thread (the one that calls run()) until it is shut down.
package com.garrotia.presents.server;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import com.google.inject.Singleton;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.ObjectDestroyedEvent;
import com.garrotia.presents.dobj.RootDObjectManager;
import com.garrotia.presents.dobj.Subscriber;

@Singleton
public class PresentsDObjectMgr
    implements RootDObjectManager, RunQueue, Executor
{
    /** Runs the runnable on the event thread. */
    public void execute (Runnable command)
    {
        postRunnable(command);
    }

    public synchronized DObject getObject (int oid)
    {
        return _objects.get(oid);
    }

    public <T extends DObject> T registerObject (T object)
    {
        synchronized (this) {
            int oid = ++_nextOid;
            object.setOid(oid);
            object.setManager(this);
            _objects.put(oid, object);
        }
        return object;
    }

    public void destroyObject (int oid)
    {
        postEvent(new ObjectDestroyedEvent(oid));
    }

    public void postEvent (final DEvent event)
    {
        postRunnable(new Runnable() {
            public void run () {
                DObject target = getObject(event.getTargetOid());
                if (target == null) {
                    return;
                }
                if (target.getAccessController() != null &&
                    !target.getAccessController().allowDispatch(target, event)) {
                    return;
                }
                target.applyAndNotify(event);
                if (event instanceof ObjectDestroyedEvent) {
                    synchronized (PresentsDObjectMgr.this) {
                        _objects.remove(event.getTargetOid());
                    }
                }
            }
        });
    }

    public <T extends DObject> void subscribeToObject (final int oid, final Subscriber<T> target)
    {
        postRunnable(new Runnable() {
            public void run () {
                @SuppressWarnings("unchecked") T object = (T)getObject(oid);
                if (object == null) {
                    target.requestFailed(oid, new ObjectAccessException("m.no_such_object"));
                } else {
                    // No allowSubscribe check is made in this stub; the real manager asks the
                    // object's access controller first and fails a refused request.
                    object.addSubscriber(target);
                    target.objectAvailable(object);
                }
            }
        });
    }

    public <T extends DObject> void unsubscribeFromObject (final int oid,
        final Subscriber<T> target)
    {
        postRunnable(new Runnable() {
            public void run () {
                DObject object = getObject(oid);
                if (object != null) {
                    object.removeSubscriber(target);
                }
            }
        });
    }

    public Interval newInterval (final Runnable action)
    {
        return new Interval(this) {
            @Override public void expired () {
                action.run();
            }
        };
    }

    public void postRunnable (Runnable unit)
    {
        _queue.offer(unit);
    }

    public boolean isDispatchThread ()
    {
        return Thread.currentThread() == _dispatchThread;
    }

    public boolean isRunning ()
    {
        return _running;
    }

    /** Notes the calling thread as one that must never be the event thread. */
    public void refuseEventThread ()
    {
        if (isDispatchThread()) {
            throw new IllegalStateException("Called on the event thread.");
        }
    }

    /** Sets how often (in units) unit run times are sampled; sampling is not kept here. */
    public void setUnitProfInterval (int interval)
    {
        _profInterval = interval;
    }

    /** Unit profiles are not kept by this stand-in, so there is nothing to dump. */
    public String dumpUnitProfiles ()
    {
        return "";
    }

    public void clearUnitProfiles ()
    {
    }

    /** Runs posted units on the calling thread until {@link #harshShutdown} or a shutdown. */
    public void run ()
    {
        _dispatchThread = Thread.currentThread();
        _running = true;
        while (_running) {
            Runnable unit;
            try {
                unit = _queue.take();
            } catch (InterruptedException ie) {
                continue;
            }
            if (unit == STOP) {
                break;
            }
            try {
                unit.run();
            } catch (Throwable t) {
                System.err.println("Unit failed: " + unit);
                t.printStackTrace();
            }
        }
        _running = false;
    }

    /** Stops the event loop once the units posted before this call have run. */
    public void shutdown ()
    {
        _queue.offer(STOP);
    }

    /** Stops the event loop at once. */
    public void harshShutdown ()
    {
        _running = false;
        _queue.offer(STOP);
    }

    protected final BlockingQueue<Runnable> _queue = new LinkedBlockingQueue<Runnable>();
    protected final Map<Integer, DObject> _objects = new HashMap<Integer, DObject>();
    protected int _nextOid;
    protected int _profInterval;
    protected volatile boolean _running;
    protected volatile Thread _dispatchThread;

    protected static final Runnable STOP = new Runnable() {
        public void run () {
        }
    };
}
