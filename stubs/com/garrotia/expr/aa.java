// Stand-in for the engine's transient spawner function (short name), written from this
// project's callers: spawns a transient effect model at a transform; JU spawns nothing.
package com.garrotia.expr;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Transform3D;

public abstract class aa
{
    /** The spawner used when the scope supplies none. */
    public static final aa JU = new aa() {
        public void i (ConfigReference<?> ref, Transform3D transform) {
        }
    };

    public abstract void i (ConfigReference<?> ref, Transform3D transform);
}
