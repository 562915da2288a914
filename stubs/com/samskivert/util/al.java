// Short name for RunQueue used by this project's callers (Cs = AWT, a_2 = AsExecutor, b =
// postRunnable). Callers
// pass run queues to al parameters and al values to Interval, so al is the base interface that
// declares the queue's methods and RunQueue, the name most callers use, extends it.
package com.samskivert.util;

public interface al
{
    RunQueue Cs = RunQueue.AWT;

    class a_2 extends RunQueue.AsExecutor
    {
        public a_2 (RunQueue queue)
        {
            super(queue);
        }
    }

    void postRunnable (Runnable r);

    boolean isDispatchThread ();

    boolean isRunning ();
}
