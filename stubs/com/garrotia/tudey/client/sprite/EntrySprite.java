// Stand-in for the engine's EntrySprite (the sprite of a scene entry), written from this project's
// callers.
package com.garrotia.tudey.client.sprite;

import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.util.TudeyContext;

public abstract class EntrySprite extends com.garrotia.tudey.a.b.o
{
    public EntrySprite (TudeyContext ctx, TudeySceneView view)
    {
        super(ctx, view);
    }

    /** Returns the scene entry shown. */
    public TudeySceneModel.Entry getEntry ()
    {
        return _entry;
    }

    protected TudeySceneModel.Entry _entry;
}
