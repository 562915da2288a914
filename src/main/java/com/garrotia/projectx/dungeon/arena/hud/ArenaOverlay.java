package com.garrotia.projectx.dungeon.arena.hud;

import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.dungeon.client.PartyStatusView;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * An overlay that displays without shield.
 */
public final class ArenaOverlay extends PartyStatusView
{
    /**
     * Creates the overlay.
     */
    public ArenaOverlay (ProjectXContext ctx, SceneView sview)
    {
        super(ctx, sview);
    }
    
    /**
     * Always reports the shield as available with zero current and max, whatever the real values
     * are.
     */
    @Override // documentation inherited
    protected void updateShield (boolean availability,
        int current, int max)
    {
        // ignore the actual shield values
        super.updateShield(true, 0, 0);
    }
    
    @Override // documentation inherited
    protected boolean showsHeat ()
    {
        // Heat is never shown in the arena overlay.
        return false;
    }
}
