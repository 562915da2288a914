package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.util.DeepOmit;

/**
 * An orbital object that circles another object.
 */
public class Orbital extends Actor
{
    /** Inactive flag. */
    public static final int INACTIVE = 1;

    /**
     * Creates a new orbital.
     */
    public Orbital (
        ConfigReference<ActorConfig> ref, int id, int created, Vector2f translation, float rotation)
    {
        super(ref, id, created, translation, rotation);
        // The spawn position is kept so it can be carried through copy and compared in equals.
        _startingTranslation.set(translation);
    }

    /**
     * Creates a new orbital.
     */
    public Orbital ()
    {
    }

    /**
     * Sets the source id.
     */
    public void setSourceId (int id)
    {
        _sourceId = id;
        setDirty(true);
    }

    /**
     * Returns the source id.
     */
    public int getSourceId ()
    {
        return _sourceId;
    }

    /**
     * Returns the time that collision was detected.
     */
    public int getCollided ()
    {
        return _collided;
    }

    /**
     * Sets the time that collision was detected.
     */
    public void setCollided (int timestamp)
    {
        _collided = timestamp;
    }

    /**
     * Returns the starting translation of the orbital.
     */
    public Vector2f getStartingTranslation ()
    {
        return _startingTranslation;
    }

    /**
     * Returns the current translation relative to the translation of the source (without any
     * reflection).
     */
    public Vector2f getRelativeTranslation ()
    {
        return _relativeTranslation;
    }

    /**
     * Calculates the direction of the orbital based on the given timestamp.
     */
    public void calculateDirection (int timestamp)
    {
        // Elapsed time since creation decides the orbit phase, so every copy computes the same
        // position for a timestamp.
        int offset = timestamp - _created;
        DungeonActorConfig.Orbital config = (DungeonActorConfig.Orbital)_original;
        // The period in milliseconds is 1000 / speed, truncated. For example, speed 0.5 gives 2000
        // ms per turn. A speed of zero, or one above 1000 that truncates to 0, means no rotation.
        // This also avoids the modulo by zero below.
        int rate = (config.speed == 0f) ? 0 : (int)(1000f / config.speed);
        if (rate == 0) {
            // no rotation period: stay at the starting rotation
            _relativeTranslation.set(config.orbitRadius, 0f).rotateLocal(config.startingRotation);
            return;
        }
        // Wraps the elapsed time into the current turn. With a rate of 2000, an offset of 4500
        // becomes 500, a quarter turn.
        offset %= rate;
        // 6.2831855f is a full turn (2 * pi)
        float direction = config.startingRotation + 6.2831855f * offset / rate;
        // The orbit is radius units along the x axis, rotated to the current angle.
        _relativeTranslation.set(config.orbitRadius, 0f).rotateLocal(direction);
    }

    @Override // documentation inherited
    public Actor interpolate (Actor oactor, int start, int end, int timestamp, Actor result)
    {
        super.interpolate(oactor, start, end, timestamp, result);
        ((Orbital)result).calculateDirection(timestamp);
        return result;
    }

    @Override // documentation inherited
    public Actor extrapolate (float elapsed, int timestamp, Actor result)
    {
        super.extrapolate(elapsed, timestamp, result);
        ((Orbital)result).calculateDirection(timestamp);
        return result;
    }

    @Override // documentation inherited
    public Object copy (Object target)
    {
        Orbital result = (Orbital)super.copy(target);
        // These fields are @DeepOmit, so they are copied by hand here.
        result._sourceId = _sourceId;
        result._startingTranslation.set(_startingTranslation);
        return result;
    }

    @Override // documentation inherited
    public boolean equals (Object obj)
    {
        if (!super.equals(obj)) {
            return false;
        }
        Orbital oorbital = (Orbital)obj;
        // The source id and starting translation take part in equality despite being omitted from
        // deep operations.
        return _sourceId == oorbital._sourceId &&
            _startingTranslation.equals(oorbital._startingTranslation);
    }

    @Override // documentation inherited
    public int hashCode ()
    {
        int hash = super.hashCode();
        // The starting translation is left out of the hash; that stays consistent with equals,
        // since equal objects still hash alike.
        hash = 31*hash + _sourceId;
        return hash;
    }

    @Override // documentation inherited
    public int getCollisionFlags ()
    {
        // An inactive orbital neither collides nor is collided with.
        return isSet(INACTIVE) ? 0 : super.getCollisionFlags();
    }

    @Override // documentation inherited
    public int getCollisionMask ()
    {
        return isSet(INACTIVE) ? 0 : super.getCollisionMask();
    }

    /** The original translation of the orbital. */
    @DeepOmit
    protected Vector2f _startingTranslation = new Vector2f();

    /** The current translation of the orbital relative to that of the source (without any
     * reflection). */
    @DeepOmit
    protected Vector2f _relativeTranslation = new Vector2f();

    /** The id of the source (the object it orbits). */
    @DeepOmit
    protected int _sourceId;

    /** When collision was detected. */
    @DeepOmit
    protected int _collided;
}
