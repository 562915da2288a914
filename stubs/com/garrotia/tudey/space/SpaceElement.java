// Stand-in for the engine's SpaceElement, written from this project's callers: something held
// in a scene's space, with the object it stands for.
package com.garrotia.tudey.space;

import com.garrotia.tudey.shape.Shape;

public abstract class SpaceElement
{
    public Object getUserObject () { return _userObject; }
    public void setUserObject (Object userObject) { _userObject = userObject; }

    /** Returns the point of the element nearest to the given one, stored in result. */
    public abstract com.garrotia.math.Vector2f getNearestPoint (
        com.garrotia.math.Vector2f point, com.garrotia.math.Vector2f result);

    /** Whether the element overlaps the shape. */
    public abstract boolean intersects (Shape shape);

    protected Object _userObject;
}
