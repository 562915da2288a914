/*
 * A pvp arena knight that behaves as a dungeoneer except for its advancer: createAdvancer gives it
 * a GladiatorAdvancer, so the scene's advancer environment must be a dungeoneer environment.
 */
package com.garrotia.projectx.dungeon.arena.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.arena.util.GladiatorAdvancer;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.dungeon.util.DungeoneerAdvancer;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.util.ActorAdvancer;

/**
 * A player's knight in a pvp arena.
 */
public class Gladiator extends Dungeoneer
{
    public Gladiator (ConfigReference<ActorConfig> ref, int id, int created, Vector2f trans,
        float rot)
    {
        super(ref, id, created, trans, rot);
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public Gladiator ()
    {
    }

    @Override // documentation inherited
    public ActorAdvancer createAdvancer (ActorAdvancer.Environment env, int now)
    {
        // The cast throws ClassCastException when the environment passed in is not a
        // DungeoneerAdvancer.Environment.
        return new GladiatorAdvancer((DungeoneerAdvancer.Environment)env, this, now);
    }
}
