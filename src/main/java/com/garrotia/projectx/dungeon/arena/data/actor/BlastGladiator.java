package com.garrotia.projectx.dungeon.arena.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;

/**
 * A gladiator in a blast network game.
 */
public class BlastGladiator extends Gladiator
{
    /** The factor applied to the gladiator's speed by its speed buffs (1 with none). */
    public float speedFactor = 1f;

    public BlastGladiator (ConfigReference<ActorConfig> ref, int id, int created,
        Vector2f trans, float rot)
    {
        // speedFactor is not a constructor argument. It starts at 1, which BlastBuffsPanel shows
        // as speed rank 1.
        super(ref, id, created, trans, rot);
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public BlastGladiator ()
    {
    }
}
