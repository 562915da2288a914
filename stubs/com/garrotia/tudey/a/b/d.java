// Stand-in for the engine's short name of EntrySprite, written from this project's callers.
package com.garrotia.tudey.a.b;

import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.sprite.EntrySprite;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.util.TudeyContext;

public abstract class d extends EntrySprite
{
    public d (TudeyContext ctx, TudeySceneView view)
    {
        super(ctx, view);
    }

    /** Short name of {@link #getEntry}. */
    public TudeySceneModel.Entry OE ()
    {
        return getEntry();
    }
}
