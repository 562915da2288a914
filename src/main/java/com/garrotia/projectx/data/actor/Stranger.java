/*
 * Stranger is an Agent subclass that adds no behaviour: one constructor forwards config, group and
 * object ids, position and rotation to Agent, and the other takes nothing.
 */
package com.garrotia.projectx.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Agent;

public class Stranger extends Agent
{
    public Stranger (
        ConfigReference<ActorConfig> config, int groupId, int objectId, Vector2f position, float rotation)
    {
        super(config, groupId, objectId, position, rotation);
    }

    public Stranger ()
    {
    }
}
