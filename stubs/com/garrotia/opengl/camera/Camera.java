// Stand-in for the engine's Camera (the view camera); its transforms stay as set, as nothing is
// drawn, written from this project's callers.
package com.garrotia.opengl.camera;

import com.garrotia.math.Matrix4f;
import com.garrotia.math.Ray3D;
import com.garrotia.math.Transform3D;
import com.garrotia.math.Vector3f;

public class Camera
{
    /** The transform from world space to view space. */
    public Transform3D getViewTransform ()
    {
        return _viewTransform;
    }

    /** The projection from view space to clip space. */
    public Matrix4f getProjection ()
    {
        return _projection;
    }

    /** Transforms a vector from view space to world space, in place. */
    public Vector3f transformLocal (Vector3f vector)
    {
        return _worldTransform.transformPointLocal(vector);
    }

    /** Sets the result to the ray through the given pixel; with no viewport, the one the camera
     * looks along, from its position. */
    public Ray3D getPickRay (int x, int y, Ray3D result)
    {
        Vector3f origin = _worldTransform.transformPoint(new Vector3f());
        result.getOrigin().set(origin);
        result.getDirection().set(
            _worldTransform.transformPoint(new Vector3f(0f, 0f, -1f)).subtractLocal(origin));
        return result;
    }

    protected Transform3D _viewTransform = new Transform3D();
    protected Transform3D _worldTransform = new Transform3D();
    protected Matrix4f _projection = new Matrix4f();
}
