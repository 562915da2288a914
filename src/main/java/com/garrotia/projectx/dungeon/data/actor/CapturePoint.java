/*
 * An actor that adds a ring size and two byte colours to the base actor state; both constructors
 * leave these at their declared defaults.
 */
package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

public class CapturePoint extends Actor
{
    public CapturePoint (final ConfigReference<ActorConfig> config, final int id,
        final int created, final Vector2f translation, final float rotation)
    {
        super(config, id, created, translation, rotation);
    }

    public CapturePoint ()
    {
    }

    public float ringSize = 0;
    /**
     * Starts equal to ringColor below; neither constructor assigns either colour.
     */
    public byte color = (byte)0x63;
    public byte ringColor = (byte)0x63;
}
