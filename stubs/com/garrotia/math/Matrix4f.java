// Stand-in for the engine's Matrix4f (a 4x4 matrix, column-major), written from this project's
// callers.
package com.garrotia.math;

import java.io.Serializable;

public class Matrix4f implements Serializable
{
    /** The elements, column by column; identity to start. */
    public float m00 = 1f, m10, m20, m30, m01, m11 = 1f, m21, m31,
        m02, m12, m22 = 1f, m32, m03, m13, m23, m33 = 1f;

    /** Projects the point in place: transforms it and divides by w. */
    public Vector3f projectPointLocal (Vector3f point)
    {
        float x = point.x, y = point.y, z = point.z;
        float w = m30*x + m31*y + m32*z + m33;
        float rw = (w == 0f) ? 1f : 1f / w;
        return point.set(
            (m00*x + m01*y + m02*z + m03) * rw,
            (m10*x + m11*y + m12*z + m13) * rw,
            (m20*x + m21*y + m22*z + m23) * rw);
    }
}
