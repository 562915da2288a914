// Stand-in for the engine's GeometryMaterial (geometry paired with its material), written from this
// project's callers.
package com.garrotia.opengl.material.config;

import com.garrotia.opengl.geometry.config.GeometryConfig;

public class GeometryMaterial implements com.garrotia.export.Exportable
{
    public GeometryConfig geometry;
    public MaterialConfig material;

    public GeometryMaterial (GeometryConfig geometry, MaterialConfig material)
    {
        this.geometry = geometry;
        this.material = material;
    }
}
