// Stand-in for the engine's CompoundConfig (a model made of component models), written from this
// project's callers.
package com.garrotia.opengl.model.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Transform3D;

public class CompoundConfig
{
    /** One component of a compound model: a model config placed by a transform. */
    public static class ComponentModel implements com.garrotia.export.Exportable
    {
        public ConfigReference<ModelConfig> model;
        public Transform3D transform = new Transform3D();
    }
}
