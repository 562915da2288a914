package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.math.Vector2f;

/**
 * Represents the impulse that moves a monster or knight during knockback, jumping, etc.
 */
public class Impulse extends SimpleStreamableObject
{
    /**
     * Creates a new impulse with the provided parameters.
     */
    public Impulse (int started, int duration, Vector2f trans)
    {
        _started = started;
        // The duration is clamped to at least 1 so apply never divides by zero.
        _duration = Math.max(duration, 1);
        _translation.set(trans);
    }

    /**
     * Creates an uninitialized impulse, for unserialization.
     */
    public Impulse ()
    {
    }

    /**
     * Computes and returns the angle of the impulse.
     */
    public float getAngle ()
    {
        // The direction is taken from the origin to the translation vector to give the
        // impulse heading.
        return Vector2f.ZERO.direction(_translation);
    }

    /**
     * Checks whether the impulse has completed.
     */
    public boolean hasCompleted (int now)
    {
        return now >= _started + _duration;
    }

    /**
     * Applies the impulse scaled by the provided delta.
     */
    public void apply (float delta, int now, Vector2f trans)
    {
        // we use a quadratic interpolation to damp the translation, which for t = [0, 1]
        // results in the function f(t) = -t^2 + 2t, with a maximum at 1

        float t2 = Math.min(Math.max((float)(now - _started) / _duration, 0f), 1f);
        // t1 is the normalized time one step earlier, since delta is in seconds and times are in
        // ms. The displacement added is f(t2) - f(t1) with f(t) = 2t - t^2, so the increments sum
        // to exactly the full translation.
        float t1 = Math.min(Math.max((now - _started - 1000f * delta) / _duration, 0f), 1f);
        trans.addScaledLocal(_translation, 2f * (t2 - t1) + t1*t1 - t2*t2);
    }

    /**
     * Merges the provided (existing) impulse in with this one.
     */
    public Impulse merge (Impulse oimpulse)
    {
        int oended = oimpulse._started + oimpulse._duration;
        if (oended > _started) {
            // If the old impulse would still run past this one's start, its remaining displacement
            // from our start to its end is folded into our translation. Our duration then
            // stretches to cover whichever ends later.
            oimpulse.apply((oended - _started) / 1000f, oended, _translation);
            _duration = Math.max(oended, _started + _duration) - _started;
        }
        return this;
    }

    @Override // documentation inherited
    public String toString ()
    {
        return "[started=" + _started + ", duration=" + _duration +
            ", translation=" + _translation + "]";
    }

    @Override // documentation inherited
    public boolean equals (Object other)
    {
        Impulse oimpulse;
        // Equality uses the start time, the duration and the translation.
        return other instanceof Impulse &&
            (oimpulse = (Impulse)other)._started == _started &&
            oimpulse._duration == _duration &&
            oimpulse._translation.equals(_translation);
    }

    /** The time at which we started. */
    protected int _started;

    /** The duration of the impulse. */
    protected int _duration;

    /** The translation of the impulse. */
    protected Vector2f _translation = new Vector2f();
}
