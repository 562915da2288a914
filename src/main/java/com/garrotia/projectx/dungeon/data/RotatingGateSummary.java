package com.garrotia.projectx.dungeon.data;

import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.projectx.data.PlayerObject;

/**
 * A gate that only becomes accessible once its countdown reaches zero.
 */
public class RotatingGateSummary extends GateSummary
{
    /**
     * @param countdown number of exploration encounters before the gate is usable
     */
    public RotatingGateSummary (int gateId, String name, String icon, ColorizationConfig[] zations,
        String description, int sourceId, int destId, int depth, int priority, int tokens,
        int flags, int countdown, Wheel[] wheels)
    {
        super(gateId, name, icon, zations, description, sourceId, destId, depth, priority,
            tokens, flags, wheels);
        _countdown = countdown;
    }

    /**
     * Empty constructor for deserialization.
     */
    public RotatingGateSummary ()
    {
    }

    /**
     * Returns the number of encounters remaining before the gate will be available (or 0 if it's
     * there for all to see).
     */
    public int getCountdown ()
    {
        return _countdown;
    }

    @Override
    public boolean canAccess (PlayerObject player, int floor)
    {
        // A gate with a countdown above zero stays closed even when the base gate's own rules
        // would allow access.
        return (_countdown == 0) && super.canAccess(player, floor);
    }

    /** The number of encounters before the gate is usable, or 0 if it's there for all to see. */
    /** The themes of the gate's six subtiers, two for each tier. */
    public Theme[] themes;

    protected int _countdown;
}
