// Stand-in for the engine's SpaceElement, written from this project's callers: something held
// in a scene's space, with the object it stands for.
package com.garrotia.tudey.space;

import com.garrotia.math.Vector2f;
import com.garrotia.tudey.shape.Shape;

public interface SpaceElement
{
    Object getUserObject ();

    void setUserObject (Object userObject);

    /** Returns the point of the element nearest to the given one, stored in result. */
    Vector2f getNearestPoint (Vector2f point, Vector2f result);

    /** Whether the element overlaps the shape. */
    boolean intersects (Shape shape);
}
