package com.garrotia.projectx.dungeon.util;

import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.actor.Orbital;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.util.ActorAdvancer;

/**
 * Advances an {@link Orbital}: it circles its source (or, once its source is gone or if it does
 * not follow it, the point where it was created), and notes each time it runs into the scene.
 */
public class OrbitalAdvancer extends ActorAdvancer
{
    /**
     * The scene in which orbitals move.
     */
    public interface Environment extends ActorAdvancer.Environment
    {
        /** Returns the actor with the given id, or null if there is none. */
        public Actor getActor (int id);
    }

    public OrbitalAdvancer (Environment environment, Orbital orbital, int timestamp)
    {
        super(environment, orbital, timestamp);
        _orbital = orbital;
    }

    @Override
    protected void step (float elapsed, int timestamp)
    {
        _orbital.calculateDirection(timestamp);
        Vector2f center = _orbital.getStartingTranslation();
        // With no config the orbital circles its starting point and never records a collision.
        DungeonActorConfig.Orbital config = (DungeonActorConfig.Orbital)_orbital.getOriginal();
        if (config != null && config.followSource) {
            Actor source = ((Environment)_environment).getActor(_orbital.getSourceId());
            // A source that is gone from the scene leaves the orbital circling its starting point.
            if (source != null) {
                center = source.getTranslation();
            }
        }
        Vector2f rel = _orbital.getRelativeTranslation();
        _orbital.setTranslation(center.x + rel.x, center.y + rel.y);

        // note each moment at which the orbital runs into the scene
        Shape shape = (config == null) ? null : config.shape.getShape();
        // The config's shape is placed at the orbital's new translation and rotation before
        // testing it against the scene.
        boolean colliding = (shape != null) && _environment.collides(_orbital, shape.transform(
            new Transform2D(_orbital.getTranslation(), _orbital.getRotation())));
        // Only the step on which a collision begins is recorded; staying in collision records
        // nothing until the orbital leaves and runs in again.
        if (colliding && !_colliding) {
            _orbital.setCollided(timestamp);
        }
        _colliding = colliding;
    }

    /** The orbital being advanced. */
    protected Orbital _orbital;

    /** Whether the orbital was in collision at the last step. */
    protected boolean _colliding;
}
