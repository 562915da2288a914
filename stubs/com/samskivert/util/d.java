// Short name, used by this project's callers, for a run queue on its own thread: start() it,
// post runnables (b = postRunnable), shutdown() ends it after the runnables already posted.
package com.samskivert.util;

import java.util.concurrent.LinkedBlockingQueue;

public class d extends Thread
    implements RunQueue
{
    public d ()
    {
        super("RunQueue");
    }

    public void postRunnable (Runnable r)
    {
        _queue.add(r);
    }

    public boolean isDispatchThread ()
    {
        return Thread.currentThread() == this;
    }

    public boolean isRunning ()
    {
        return isAlive() && !_shutdown;
    }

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
            try {
                _queue.take().run();
            } catch (InterruptedException ie) {
                // keep going
            } catch (Throwable t) {
                Logger.getLogger(d.class).warning("Runnable failed", t);
            }
        }
    }

    protected final LinkedBlockingQueue<Runnable> _queue = new LinkedBlockingQueue<Runnable>();
    protected volatile boolean _shutdown;
}
