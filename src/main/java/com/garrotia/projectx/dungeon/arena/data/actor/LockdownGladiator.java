package com.garrotia.projectx.dungeon.arena.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;

/**
 * A gladiator in a lockdown game.
 */
public class LockdownGladiator extends Gladiator
{
    public LockdownGladiator (ConfigReference<ActorConfig> ref, int id, int created,
        Vector2f trans, float rot)
    {
        // Adds no state, and uses the advancer inherited from Gladiator.
        super(ref, id, created, trans, rot);
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public LockdownGladiator ()
    {
    }
}
