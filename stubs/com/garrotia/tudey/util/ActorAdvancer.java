// Stand-in for the engine's ActorAdvancer, written from this project's callers: brings an
// actor's state forward in time, in the environment of a scene (server or client view).
package com.garrotia.tudey.util;

import com.garrotia.tudey.data.actor.Actor;

public class ActorAdvancer
{
    /** The scene the actor moves in. */
    public interface Environment
    {
        com.garrotia.tudey.data.TudeySceneModel getSceneModel ();

        /** Finds how far the actor's shape penetrates the scene, storing it in result. */
        boolean getPenetration (Actor actor, com.garrotia.tudey.shape.Shape shape,
            com.garrotia.math.Vector2f result);

        boolean collides (Actor actor, com.garrotia.tudey.shape.Shape shape);
    }

    public ActorAdvancer (Environment environment, Actor actor, int timestamp)
    {
        _environment = environment;
        init(actor, timestamp);
    }

    /** Sets the actor advanced, as of the given time. */
    public void init (Actor actor, int timestamp)
    {
        _actor = actor;
        _timestamp = timestamp;
    }

    public Actor getActor () { return _actor; }

    /** Advances the actor to the given time. */
    public void advance (int timestamp)
    {
        if (timestamp > _timestamp) {
            float elapsed = (timestamp - _timestamp) / 1000f;
            _timestamp = timestamp;
            step(elapsed, timestamp);
        }
    }

    /** Brings the actor to the given time without stepping it. */
    public void jump (int timestamp)
    {
        _timestamp = timestamp;
    }

    /** Takes over the state of another advancer. */
    public void transfer (ActorAdvancer other)
    {
        _timestamp = other._timestamp;
    }

    protected void step (float elapsed, int timestamp)
    {
    }

    protected Environment _environment;
    protected Actor _actor;
    protected int _timestamp;
}
