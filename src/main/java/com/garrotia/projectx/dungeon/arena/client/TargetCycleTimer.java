package com.garrotia.projectx.dungeon.arena.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

/**
 * A timer used to cycle targets in arena-like play.
 */
final class TargetCycleTimer extends Interval
{
    /**
     * Creates a new cycle timer.
     */
    TargetCycleTimer (ArenaSceneController scene, RunQueue rq, boolean forward)
    {
        super(rq);
        this.scene = scene;
        this.forward = forward;
    }
    
    @Override // documentation inherited
    public void expired ()
    {
        // The direction is fixed when the timer is scheduled. A newer scheduleCycle cancels this
        // timer rather than changing it.
        scene.cycleTarget(forward);
    }
    
    /** The scene this is attached to. */
    private ArenaSceneController scene;
    
    /** Whether we want to cycle in the forward direction. */
    private boolean forward;
}
