package com.garrotia.projectx.town.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * Displays a gate in the town.
 */
public class GateDisplay extends Actor
{
    /** The gate id. */
    public int gateId;

    /** Whether or not the gate is active. */
    public boolean active;

    /** The themes to display on the gate. */
    public String[] themes;

    /** The stratum the gate has reached, or -1 if it is active. */
    public int stratum;

    /** Whether the gate has reached its core. */
    public boolean reachedCore;

    /**
     * Creates a new gate display with the provided information.
     */
    public GateDisplay (ConfigReference<ActorConfig> ref, int sceneId, int actorId,
                        Vector2f translation, float rotation)
    {
        // gateId, active and themes are not set here; they keep their defaults until assigned.
        super(ref, sceneId, actorId, translation, rotation);
    }

    /**
     * Default constructor.
     */
    public GateDisplay ()
    {
    }
}
