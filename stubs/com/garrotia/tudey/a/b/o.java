// Stand-in for the engine's short name of Sprite, written from this project's callers; the
// engine's own sprites (actor and entry sprites) extend it, so each is one.
package com.garrotia.tudey.a.b;

import com.garrotia.opengl.model.Model;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.sprite.Sprite;
import com.garrotia.tudey.util.TudeyContext;

public abstract class o extends Sprite
{
    public o (TudeyContext ctx, TudeySceneView view)
    {
        super(ctx, view);
        aqE = ctx;
    }

    /** Short name of {@link #getModel}. */
    public Model OB ()
    {
        return getModel();
    }

    /** Short name of {@link #isClickable}. */
    public boolean tQ ()
    {
        return isClickable();
    }

    /** The context (short name). */
    protected TudeyContext aqE;
}
