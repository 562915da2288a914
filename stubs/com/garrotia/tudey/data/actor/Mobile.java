// Stand-in for the engine's Mobile, written from this project's callers: an actor that moves
// at a speed along its rotation while its MOVING flag is set.
package com.garrotia.tudey.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.util.ActorAdvancer;
import com.garrotia.tudey.util.MobileAdvancer;

public class Mobile extends Actor
{
    /** Set while the actor moves. */
    public static final int MOVING = (1 << 0);

    public Mobile (ConfigReference<ActorConfig> config, int id, int created,
        Vector2f translation, float rotation)
    {
        super(config, id, created, translation, rotation);
    }

    public Mobile ()
    {
    }

    /** Sets the direction of movement. */
    public void setDirection (float direction) { _direction = direction; setDirty(true); }
    public float getDirection () { return _direction; }

    public void setSpeed (float speed) { _speed = speed; setDirty(true); }

    public float getSpeed ()
    {
        return _speed;
    }

    /** Moves the actor for the elapsed time. */
    public void step (float elapsed, int timestamp)
    {
        float dist = getSpeed() * elapsed;
        _translation.addLocal(new Vector2f(
            FloatMath.cos(_direction) * dist, FloatMath.sin(_direction) * dist));
        setDirty(true);
    }

    @Override
    public ActorAdvancer createAdvancer (ActorAdvancer.Environment env, int timestamp)
    {
        return new MobileAdvancer(env, this, timestamp);
    }

    protected float _speed, _direction;
}
