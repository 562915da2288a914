package com.garrotia.projectx.client;

/**
 * Posts a refresh of the app to be run later by the app.
 */
final class DeferredRefresh
    implements Runnable
{
    DeferredRefresh (final ProjectXApp$27 outer)
    {
        this.outer = outer;
    }

    public final void run ()
    {
        // The refresh is queued with invokeLater rather than called here, so it runs later on the
        // app's queue.
        this.outer.app.invokeLater(new Runnable () {
            public final void run ()
            {
                outer.app.refresh();
            }
        });
    }

    /** Outer class reference. */
    final ProjectXApp$27 outer;
}
