// Stand-in for the engine's Pawn, written from this project's callers: an agent that a player
// controls through input frames.
package com.garrotia.tudey.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.util.ActorAdvancer;
import com.garrotia.tudey.util.PawnAdvancer;

public class Pawn extends Agent
{
    public Pawn (ConfigReference<ActorConfig> config, int id, int created,
        Vector2f translation, float rotation)
    {
        super(config, id, created, translation, rotation);
    }

    public Pawn ()
    {
    }

    @Override
    public ActorAdvancer createAdvancer (ActorAdvancer.Environment env, int timestamp)
    {
        return new PawnAdvancer(env, this, timestamp);
    }
}
