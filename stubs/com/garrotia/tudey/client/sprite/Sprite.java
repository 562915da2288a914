// Stand-in for the engine's Sprite (a scene element shown by a Tudey scene view), written from this
// project's callers.
package com.garrotia.tudey.client.sprite;

import com.garrotia.expr.SimpleScope;
import com.garrotia.opengl.model.Model;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.util.TudeyContext;

public abstract class Sprite extends SimpleScope
{
    public Sprite (TudeyContext ctx, TudeySceneView view)
    {
        _ctx = ctx;
        _view = view;
    }

    /** Returns the sprite's model, if it has one. */
    public Model getModel ()
    {
        return null;
    }

    public boolean isClickable ()
    {
        return false;
    }

    protected TudeyContext _ctx;
    protected TudeySceneView _view;
}
