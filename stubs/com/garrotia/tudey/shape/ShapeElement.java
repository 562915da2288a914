// Stand-in for the engine's ShapeElement, written from this project's callers: a shape placed
// in a space by a transform, carrying a user object.
package com.garrotia.tudey.shape;

import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.space.SpaceElement;

public class ShapeElement implements com.garrotia.tudey.space.SpaceElement
{
    public ShapeElement (Shape localShape)
    {
        setLocalShape(localShape);
    }

    public Object getUserObject () { return _userObject; }
    public void setUserObject (Object userObject) { _userObject = userObject; }

    public void setLocalShape (Shape shape)
    {
        _localShape = shape;
        updateWorldShape();
    }

    public Shape getLocalShape () { return _localShape; }
    public Shape getWorldShape () { return _worldShape; }
    public Transform2D getTransform () { return _transform; }

    public void setTransform (Transform2D transform)
    {
        _transform = transform;
        updateWorldShape();
    }

    public Vector2f getNearestPoint (Vector2f point, Vector2f result)
    {
        return _worldShape.getNearestPoint(point, result);
    }

    public boolean intersects (Shape shape)
    {
        return _worldShape.intersects(shape);
    }

    protected void updateWorldShape ()
    {
        _worldShape = (_localShape == null) ? null : _localShape.transform(_transform);
    }

    protected Object _userObject;
    protected Shape _localShape, _worldShape;
    protected Transform2D _transform = new Transform2D();
}
