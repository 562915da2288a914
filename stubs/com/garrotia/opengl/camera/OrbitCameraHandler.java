// Stand-in for the engine's OrbitCameraHandler (a camera orbiting a target point), written from
// this project's callers.
package com.garrotia.opengl.camera;

import com.garrotia.math.Vector3f;

public class OrbitCameraHandler
{
    public Vector3f getTarget ()
    {
        return _target;
    }

    /** Turns the camera about its target by the given azimuth and elevation. */
    public void orbit (float azimuth, float elevation)
    {
        _azimuth += azimuth;
        _elevation += elevation;
    }

    /** The point orbited. */
    protected Vector3f _target = new Vector3f();

    /** The current angles. */
    protected float _azimuth, _elevation;
}
