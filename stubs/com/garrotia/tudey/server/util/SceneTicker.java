// Stand-in for the engine's SceneTicker, written from this project's callers: ticks its scene
// managers at a target interval.
package com.garrotia.tudey.server.util;

import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.tudey.server.TudeySceneManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public abstract class SceneTicker
{
    /** A ticker that ticks its scenes on the event thread of the object manager. */
    public static class EventThread extends SceneTicker
    {
        public EventThread (PresentsDObjectMgr omgr, int targetInterval)
        {
            super(targetInterval);
            _omgr = omgr;
        }

        @Override
        protected void queueTick ()
        {
            _omgr.postRunnable(new Runnable() {
                public void run () {
                    tick();
                }
            });
        }

        protected PresentsDObjectMgr _omgr;
    }

    public SceneTicker (int targetInterval)
    {
        _targetInterval = targetInterval;
    }

    public synchronized void add (TudeySceneManager scenemgr)
    {
        _scenemgrs.add(scenemgr);
        if (_timer == null) {
            _timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                public Thread newThread (Runnable r) {
                    Thread thread = new Thread(r, "SceneTicker");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            _timer.scheduleAtFixedRate(new Runnable() {
                public void run () {
                    queueTick();
                }
            }, _targetInterval, _targetInterval, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void remove (TudeySceneManager scenemgr)
    {
        _scenemgrs.remove(scenemgr);
        if (_scenemgrs.isEmpty() && _timer != null) {
            _timer.shutdown();
            _timer = null;
        }
    }

    /** Sets the interval to tick at (from the next start of the timer). */
    public synchronized void setTargetInterval (int interval)
    {
        _targetInterval = interval;
        if (_timer != null) {
            _timer.shutdown();
            _timer = null;
            if (!_scenemgrs.isEmpty()) {
                TudeySceneManager first = _scenemgrs.remove(0);
                add(first);
            }
        }
    }

    /** Returns the measured interval between the last ticks. */
    public int getActualInterval () { return _actualInterval; }

    /** Arranges for tick() to be called. */
    protected abstract void queueTick ();

    /** Ticks each scene. */
    protected void tick ()
    {
        long now = System.currentTimeMillis();
        if (_lastTick > 0) {
            _actualInterval = (int)(now - _lastTick);
        }
        _lastTick = now;
        for (TudeySceneManager scenemgr : _scenemgrs) {
            scenemgr.tick();
        }
    }

    protected List<TudeySceneManager> _scenemgrs = new CopyOnWriteArrayList<TudeySceneManager>();
    protected int _targetInterval, _actualInterval;
    protected long _lastTick;
    protected ScheduledExecutorService _timer;
}
