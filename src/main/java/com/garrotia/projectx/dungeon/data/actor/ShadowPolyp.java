package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * A shadow polyp actor.
 */
public class ShadowPolyp extends Actor
{
    /**
     * Returns the influence range of the shadowpolyp.
     */
    public final float getInfluence ()
    {
        return _influence;
    }

    /**
     * Returns the state of the shadowpolyp.
     */
    public final int getState ()
    {
        return _state;
    }

    /**
     * Constructs a mirror.
     */
    public ShadowPolyp ()
    {
    }

    /**
     * Constructs a shadowpolyp with the specified reference config, base tile coordinates,
     * position, and rotation.
     */
    public ShadowPolyp (ConfigReference<ActorConfig> ref, int tx, int ty,
        Vector2f translation, float rotation)
    {
        super(ref, tx, ty, translation, rotation);
    }

    /**
     * The influence range and state default to zero until they are set.
     */
    protected float _influence;
    protected int _state;
}
