// Stand-in for the maker's interval timer, written from this project's callers: expired() is
// called once or repeatedly after a delay, on the given run queue (or on the timer thread).
package com.samskivert.util;

import java.util.Timer;
import java.util.TimerTask;

public abstract class Interval
{
    /** Runs expired() straight on the timer thread. */
    public static final RunQueue RUN_DIRECT = new RunQueue() {
        public void postRunnable (Runnable r) {
            r.run();
        }
        public boolean isDispatchThread () {
            return true;
        }
        public boolean isRunning () {
            return true;
        }
    };

    public Interval ()
    {
        this(null);
    }

    public Interval (al runQueue)
    {
        _runQueue = runQueue;
    }

    /** Called when the interval expires. */
    public abstract void expired ();

    public final void schedule (long delay)
    {
        schedule(delay, 0L);
    }

    /** Schedules to expire once at the given time. */
    public final void schedule (java.util.Date when)
    {
        schedule(when.getTime() - System.currentTimeMillis());
    }

    public final void schedule (long delay, boolean repeat)
    {
        schedule(delay, repeat ? delay : 0L);
    }

    /** As schedule(initialDelay, repeatDelay); repeats run at a fixed rate either way. */
    public final void schedule (long initialDelay, long repeatDelay, boolean fixedRate)
    {
        schedule(initialDelay, repeatDelay);
    }

    /** Schedules after initialDelay and then every repeatDelay millis (0: once). */
    public final synchronized void schedule (long initialDelay, long repeatDelay)
    {
        cancel();
        final TimerTask task = new TimerTask() {
            @Override public void run () {
                fire(this);
            }
        };
        _task = task;
        _repeating = repeatDelay > 0;
        if (repeatDelay > 0) {
            TIMER.scheduleAtFixedRate(task, Math.max(0L, initialDelay), repeatDelay);
        } else {
            TIMER.schedule(task, Math.max(0L, initialDelay));
        }
    }

    public final synchronized void cancel ()
    {
        if (_task != null) {
            _task.cancel();
            _task = null;
        }
    }

    public synchronized boolean isScheduled ()
    {
        return _task != null;
    }

    protected void fire (final TimerTask task)
    {
        if (_runQueue == null) {
            expireIfCurrent(task);
            return;
        }
        if (!_runQueue.isRunning()) {
            noteRejected();
        }
        _runQueue.postRunnable(new Runnable() {
            public void run () {
                expireIfCurrent(task);
            }
        });
    }

    /** Called when the interval fires into a run queue that is not running. */
    protected void noteRejected ()
    {
        Logger.getLogger(Interval.class).warning("Interval fired into a stopped run queue",
            "interval", this);
    }

    protected void expireIfCurrent (TimerTask task)
    {
        synchronized (this) {
            if (_task != task) {
                return; // cancelled or rescheduled in the meantime
            }
            if (!_repeating) {
                _task = null;
            }
        }
        try {
            expired();
        } catch (Throwable t) {
            Logger.getLogger(Interval.class).warning("Interval failed", "interval", this, t);
        }
    }

    protected final al _runQueue;
    protected TimerTask _task;
    protected boolean _repeating;

    protected static final Timer TIMER = new Timer("Interval", true);
}
