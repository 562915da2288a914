package com.garrotia.projectx.dungeon.arena.hud;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;
import com.garrotia.util.Name;

/**
 * A timer used to delay kill cam display.
 */
final class KillCamTimer extends Interval
{
    /**
     * Creates a new kill cam timer.
     */
    KillCamTimer (
        ArenaScene scene, RunQueue rq, Name victim, Name killer, String cause)
    {
        super(rq);
        this.scene = scene;
        this.victim = victim;
        this.killer = killer;
        // The names are captured at the time of death, so they still show even if those occupants
        // leave before expiry.
        this.message = cause;
    }
    
    @Override // documentation inherited
    public void expired ()
    {
        // This calls the Name overload, which replaces killCamTimer with the end timer.
        scene.showKillCam(victim, killer, message);
    }
    
    /** The scene this is attached to. */
    private ArenaScene scene;
    
    /** The names and message to show on the kill cam. */
    private Name victim;
    private Name killer;
    private String message;
}
