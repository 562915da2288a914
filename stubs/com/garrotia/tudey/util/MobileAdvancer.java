// Stand-in for the engine's MobileAdvancer, written from this project's callers: moves a
// mobile actor while it is set moving.
package com.garrotia.tudey.util;

import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Mobile;
import com.garrotia.tudey.shape.Shape;

public class MobileAdvancer extends ActorAdvancer
{
    public MobileAdvancer (Environment environment, Mobile mobile, int timestamp)
    {
        super(environment, mobile, timestamp);
        _mobile = mobile;
    }

    @Override
    protected void step (float elapsed, int timestamp)
    {
        updateShape();
        substep(elapsed, timestamp);
    }

    /** Sets the shape to the actor's where it stands. */
    protected void updateShape ()
    {
        ActorConfig.Original config = _actor.getOriginal();
        _shape = (config == null) ? null : config.shape.getShape().transform(
            new Transform2D(_actor.getTranslation(), _actor.getRotation()));
    }

    protected void substep (float elapsed, int timestamp)
    {
        if (_mobile.isSet(Mobile.MOVING)) {
            _mobile.step(elapsed, timestamp);
        }
    }

    protected Mobile _mobile;

    /** The actor's shape where it stands, the scratch penetration vector and the translation
     * before the last substep. */
    protected Shape _shape;
    protected Vector2f _penetration = new Vector2f(), _lastTranslation = new Vector2f();
}
