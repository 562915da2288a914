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
        ActorConfig.Original config = _mobile.getOriginal();
        _shape = (config == null) ? null : config.shape.getShape().transform(
            new Transform2D(_mobile.getTranslation(), _mobile.getRotation()));
        substep(elapsed, timestamp);
    }

    protected void substep (float elapsed, int timestamp)
    {
        if (_mobile.isSet(Mobile.MOVING)) {
            _mobile.step(elapsed, timestamp);
        }
    }

    protected Mobile _mobile;

    /** The actor's shape where it stands, and the scratch penetration vector. */
    protected Shape _shape;
    protected Vector2f _penetration = new Vector2f();
}
