// Stand-in for the maker's invoker, written from this project's callers: a thread that runs
// posted units' invoke() in order and hands each unit whose invoke() returns true to the result
// executor, where the unit's run() calls handleResult().
package com.samskivert.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

public class Invoker extends Thread
    implements RunQueue
{
    /** A unit of work: invoke() off the result thread, then handleResult() on it. */
    public static abstract class Unit implements Runnable
    {
        public Unit ()
        {
            this(null);
        }

        public Unit (String name)
        {
            _name = name;
        }

        /** Does the work; returns true if handleResult() should be called on the result thread. */
        public abstract boolean invoke ();

        public void handleResult ()
        {
        }

        public long getLongThreshold ()
        {
            return -1L;
        }

        public void run ()
        {
            handleResult();
        }

        @Override public String toString ()
        {
            return _name != null ? _name : getClass().getName();
        }

        protected String _name;
    }

    public Invoker (String name, RunQueue resultsQueue)
    {
        this(name, new RunQueue.AsExecutor(resultsQueue));
    }

    public Invoker (String name, Executor resultExec)
    {
        super(name);
        setDaemon(true);
        _resultExec = resultExec;
    }

    public void postUnit (Unit unit)
    {
        _queue.add(unit);
    }

    public void postRunnable (final Runnable r)
    {
        postUnit(new Unit(String.valueOf(r)) {
            public boolean invoke () {
                r.run();
                return false;
            }
        });
    }

    public boolean isDispatchThread ()
    {
        return Thread.currentThread() == this;
    }

    public boolean isRunning ()
    {
        return isAlive() && !_shutdown;
    }

    public void setDefaultLongThreshold (long millis)
    {
        _longThreshold = millis;
    }

    /** Finishes the units already posted, then stops. */
    public void shutdown ()
    {
        postRunnable(new Runnable() {
            public void run () {
                _shutdown = true;
            }
        });
    }

    @Override public void run ()
    {
        while (!_shutdown) {
            Unit unit;
            try {
                unit = _queue.take();
            } catch (InterruptedException ie) {
                continue;
            }
            long start = System.currentTimeMillis();
            try {
                if (unit.invoke()) {
                    _resultExec.execute(unit);
                }
            } catch (Throwable t) {
                log.warning("Invocation unit failed", "unit", unit, t);
            }
            long elapsed = System.currentTimeMillis() - start;
            long threshold = unit.getLongThreshold() >= 0 ? unit.getLongThreshold() : _longThreshold;
            if (elapsed > threshold) {
                log.warning("Long invoker unit", "unit", unit, "millis", elapsed);
            }
        }
    }

    protected final BlockingQueue<Unit> _queue = new LinkedBlockingQueue<Unit>();
    protected final Executor _resultExec;
    protected long _longThreshold = 500L;
    protected volatile boolean _shutdown;

    protected static final Logger log = Logger.getLogger(Invoker.class);
}
