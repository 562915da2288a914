package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * Represents a generator.
 */
public class Generator extends Actor
{
    /**
     * Returns the generator's count.
     */
    public final int getCount ()
    {
        // Zero until incCount is first called; neither constructor assigns it.
        return _count;
    }

    /**
     * Counts one more actor generated.
     */
    public final void incCount ()
    {
        _count++;
        setDirty(true);
    }

    /**
     * @param config a reference to the generator's configuration.
     * @param id the id of the actor.
     * @param created the time at which the actor was created.
     * @param translation the actor's initial translation.
     * @param rotation the actor's initial rotation.
     */
    public Generator (ConfigReference<ActorConfig> config, int id, int created, Vector2f translation,
        float rotation)
    {
        super(config, id, created, translation, rotation);
    }

    /**
     * Creates a generator for unserialization.
     */
    public Generator ()
    {
    }

    /** The generator's count. */
    protected int _count;
}
