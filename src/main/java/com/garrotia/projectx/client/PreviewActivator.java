package com.garrotia.projectx.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

/**
 * Activates the scene panel after a short delay.
 */
final class PreviewActivator extends Interval
{
    PreviewActivator (PreviewScene scene, RunQueue queue)
    {
        super(queue);
        _scene = scene;
    }

    @Override // documentation inherited
    public final void expired ()
    {
        // Runs 3500 ms (3.5 s) after the scene is added; until then, mouse rotation is ignored.
        _scene._active = true;
    }

    private PreviewScene _scene;
}
