// Stand-in for the maker's run queue type, written from this project's callers: something that
// runs posted Runnables on its own thread (AWT is the Swing event thread); its methods are
// declared in al (see there).
package com.samskivert.util;

import java.awt.EventQueue;
import java.util.concurrent.Executor;

public interface RunQueue extends al
{
    /** Runs posted code on the AWT event dispatch thread. */
    RunQueue AWT = new RunQueue() {
        public void postRunnable (Runnable r) {
            EventQueue.invokeLater(r);
        }
        public boolean isDispatchThread () {
            return EventQueue.isDispatchThread();
        }
        public boolean isRunning () {
            return true;
        }
    };

    /** An executor that posts what it is handed to a run queue. */
    class AsExecutor implements Executor
    {
        public AsExecutor (RunQueue queue)
        {
            _queue = queue;
        }

        public void execute (Runnable r)
        {
            _queue.postRunnable(r);
        }

        protected final RunQueue _queue;
    }
}
