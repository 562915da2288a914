// Stand-in for the engine's Compositor (what draws the roots and the scene with the camera); draws
// nothing, written from this project's callers.
package com.garrotia.opengl.compositor;

import com.garrotia.opengl.camera.Camera;

import java.util.ArrayList;
import java.util.List;

/** Keeps its roots (whatever is drawn over the scene each frame) and the camera. */
public class Compositor
{
    public Camera getCamera ()
    {
        return _camera;
    }

    public void addRoot (Object root)
    {
        _roots.add(root);
    }

    public void removeRoot (Object root)
    {
        _roots.remove(root);
    }

    protected Camera _camera = new Camera();
    protected List<Object> _roots = new ArrayList<Object>();
}
