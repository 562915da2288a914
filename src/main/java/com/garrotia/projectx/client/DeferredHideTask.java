/*
 * Defers hiding its owner: when run, it queues a task through invokeLater on the owner's outer
 * object, and that task calls setShowing(false).
 */
package com.garrotia.projectx.client;

final class DeferredHideTask
    implements Runnable
{
    public final void run ()
    {
        owner.this$0.invokeLater(new Runnable() {
            public final void run ()
            {
                owner.setShowing(false);
            }
        });
    }

    DeferredHideTask (final ProjectXApp$24 owner)
    {
        this.owner = owner;
    }

    // the callback that created this task
    final ProjectXApp$24 owner;
}
