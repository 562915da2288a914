package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.util.h;

/**
 * Represents a laser beam with an endpoint.
 */
public class Laser extends Actor
{
    /**
     * Returns a reference to the beam's endpoint.
     */
    public final Vector2f getEndPoint ()
    {
        return _endPoint;
    }

    @Override // documentation inherited
    public Object copy (Object dest)
    {
        Laser laser = (Laser)super.copy(dest);
        // Copies the endpoint into the destination's own vector so the two lasers do not share
        // one.
        laser._endPoint.n(_endPoint);
        return laser;
    }

    @Override // documentation inherited
    public boolean equals (Object other)
    {
        if (!super.equals(other))
        {
            return false;
        }
        Laser olaser = (Laser)other;
        // The endpoint is added to the superclass equality; hashCode folds in the same field so
        // equal lasers hash alike.
        return _endPoint.equals(olaser._endPoint);
    }

    @Override // documentation inherited
    public int hashCode ()
    {
        int hash = super.hashCode();
        hash = hash * 31 + _endPoint.hashCode();
        return hash;
    }

    /**
     * @param config a reference to the laser's configuration.
     * @param id the id of the actor.
     * @param created the time at which the actor was created.
     * @param translation the actor's initial translation.
     * @param rotation the actor's initial rotation.
     */
    public Laser (ConfigReference<ActorConfig> config, int id, int created, Vector2f translation,
        float rotation)
    {
        super(config, id, created, translation, rotation);
    }

    /**
     * Creates a laser for unserialization.
     */
    public Laser ()
    {
    }

    /** Whether the laser is currently on or off. */
    protected boolean _active;

    /** The translation of the beam's endpoint. */
    @h
    protected Vector2f _endPoint = new Vector2f();
}
