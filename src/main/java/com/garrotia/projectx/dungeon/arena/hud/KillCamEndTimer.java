package com.garrotia.projectx.dungeon.arena.hud;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

/**
 * A timer used to expire the kill cam.
 */
final class KillCamEndTimer extends Interval
{
    /**
     * Creates a new kill cam end timer.
     */
    KillCamEndTimer (ArenaScene scene, RunQueue rq)
    {
        super(rq);
        this.scene = scene;
    }
    
    @Override // documentation inherited
    public void expired ()
    {
        // Fires 9000 ms after the kill cam shows, unless a respawn or leaving the place ends it
        // first.
        scene.endKillCam();
    }
    
    /** The scene this is attached to. */
    private ArenaScene scene;
}
