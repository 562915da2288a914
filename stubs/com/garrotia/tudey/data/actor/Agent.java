// Stand-in for the engine's Agent, written from this project's callers: an active actor
// steered by a behavior on the server.
package com.garrotia.tudey.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;

public class Agent extends Active
{
    public Agent (ConfigReference<ActorConfig> config, int id, int created,
        Vector2f translation, float rotation)
    {
        super(config, id, created, translation, rotation);
    }

    public Agent ()
    {
    }

    /** Returns whether movement in the given direction is barred; never, here. */
    public boolean isLimited (float angle)
    {
        return false;
    }
}
