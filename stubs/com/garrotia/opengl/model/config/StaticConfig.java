// Stand-in for the engine's StaticConfig (a static model config), written from this project's
// callers.
package com.garrotia.opengl.model.config;

import com.garrotia.math.Box;
import com.garrotia.opengl.material.config.GeometryMaterial;

public class StaticConfig extends ModelConfig
{
    /** Static geometry resolved for use. */
    public static class Resolved
    {
        public final Box bounds;
        public final Object collision;
        public final GeometryMaterial[] gmats;
        public final int influenceFlags;

        public Resolved (Box bounds, Object collision, GeometryMaterial[] gmats, int influenceFlags)
        {
            this.bounds = bounds;
            this.collision = collision;
            this.gmats = gmats;
            this.influenceFlags = influenceFlags;
        }
    }
}
