package com.garrotia.projectx.design.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.data.actor.Knight;
import com.garrotia.projectx.design.util.DesignAction;
import com.garrotia.projectx.util.KnightAdvancer;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.util.ActorAdvancer;

/**
 * A knight used in design scenes.
 */
public class Designer extends Knight
{
    /**
     * Creates a new designer.
     */
    public Designer (ConfigReference<ActorConfig> ref, int id, int flags, Vector2f position,
        float orientation)
    {
        super(ref, id, flags, position, orientation);
    }

    /**
     * Creates a uninitialized designer (for streaming).
     */
    public Designer ()
    {
    }

    /**
     * Returns the collision mask, or zero if flag 8 is set.
     */
    @Override
    public final int Cw ()
    {
        // With flag 8 set the designer collides with nothing, whatever its configured mask.
        if (isSet(8)) {
            return 0;
        }

        // Otherwise the mask comes from the actor config.
        return bbC.collisionMask;
    }

    @Override // documentation inherited
    public final String getHelpTip ()
    {
        // Any nonzero lift value switches the hint to the design tip; the base knight's tip is
        // used only when the lift is zero.
        if (getLift() != 0) {
            return "m.design";
        }

        return super.getHelpTip();
    }

    @Override // documentation inherited
    public final ActorAdvancer createAdvancer (ActorAdvancer.Environment host, int pid)
    {
        // The host must be a KnightAdvancer.Environment or this cast throws; designers always get
        // a DesignAction instead of the base knight advancer.
        return new DesignAction((KnightAdvancer.Environment)host, this, pid);
    }
}
