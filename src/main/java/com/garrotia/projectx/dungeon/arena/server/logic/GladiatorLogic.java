package com.garrotia.projectx.dungeon.arena.server.logic;

import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.arena.data.actor.Gladiator;
import com.garrotia.projectx.dungeon.arena.server.ArenaSceneManager;
import com.garrotia.projectx.dungeon.server.logic.DungeoneerLogic;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.Logic;

/**
 * Applies the custom bits of the arena to the player's gladiator.
 */
public class GladiatorLogic extends DungeoneerLogic
{
    /**
     * Puts the gladiator into or out of the waiting activity.
     */
    public void setHalted (boolean halted)
    {
        Gladiator gladiator = (Gladiator)_actor;
        // The check compares against the current activity so that a repeated call with the same
        // state doesn't reset an activity already running; leaving the waiting activity always
        // goes to activity 0.
        if (halted != (gladiator.getActivity() == 291)) {
            gladiator.setActivity(halted ? 291 : 0);
        }
    }

    @Override // documentation inherited
    public void signal (int timestamp, Logic source, String name)
    {
        if (source == this && "resurrect".equals(name)) {
            // Only the gladiator's own resurrect signal is rerouted; if the scene has no respawn
            // point, the default resurrection runs in place.
            final Logic respawnPoint = ((ArenaSceneManager)_scenemgr).getRespawnPoint(this);
            if (respawnPoint != null) {
                Vector2f loc = respawnPoint.getTranslation();
                warp(loc.x, loc.y, respawnPoint.getRotation());
                // The resurrection is deferred to a tick participant so it runs after the warp has
                // taken effect; returning false drops the participant after that single tick.
                _scenemgr.addTickParticipant(new TudeySceneManager.TickParticipant() {
                    public boolean tick (int timestamp) {
                        delayedResurrect(timestamp);
                        return false;
                    }
                });
                // Returning here skips the inherited handling now; delayedResurrect passes the
                // signal on later.
                return;
            }
        }
        super.signal(timestamp, source, name);
    }

    @Override // documentation inherited
    protected void finishedLoading (int timestamp)
    {
        super.finishedLoading(timestamp);
        // Whether the gladiator starts halted is decided only once loading has finished, from the
        // scene manager's readiness check for this player.
        setHalted(!((ArenaSceneManager)_scenemgr).gladiatorReady(_plobj));
    }

    /**
     * Does the resurrection on a tick after it's requested, once the gladiator has been warped
     * to the respawn point.
     */
    protected void delayedResurrect (int timestamp)
    {
        // This calls the superclass directly, so the override above doesn't intercept the signal a
        // second time and queue another warp.
        super.signal(timestamp, this, "resurrect");
    }
}
