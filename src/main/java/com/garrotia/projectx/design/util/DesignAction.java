package com.garrotia.projectx.design.util;

import com.garrotia.projectx.design.data.actor.Designer;
import com.garrotia.projectx.util.KnightAdvancer;

/**
 * Advances a {@link Designer}: a knight moving about a design scene.
 */
public class DesignAction extends KnightAdvancer
{
    /**
     * Creates the advancer of the designer.
     */
    public DesignAction (KnightAdvancer.Environment env, Designer designer, int timestamp)
    {
        // Adds nothing to KnightAdvancer; the designer is advanced as any knight.
        super(env, designer, timestamp);
    }
}
