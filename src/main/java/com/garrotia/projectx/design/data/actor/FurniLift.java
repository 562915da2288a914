package com.garrotia.projectx.design.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.data.actor.Lift;
import com.garrotia.tudey.config.ActorConfig;

/**
 * A lift used for furni.
 */
public class FurniLift extends Lift
{
    /**
     * Creates a new furni lift.
     */
    public FurniLift (ConfigReference<ActorConfig> ref, int id, int classification, Vector2f translation, float rotation)
    {
        // Adds no state of its own; all five construction values go unchanged to the Lift base
        // class.
        super(ref, id, classification, translation, rotation);
    }

    /**
     * Creates an uninitialized furni lift (for streaming).
     */
    public FurniLift ()
    {
    }
}
