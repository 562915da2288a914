// Stand-in for the engine's GlobalSprite (the sprite of a scene global), written from this
// project's callers.
package com.garrotia.tudey.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.expr.SimpleScope;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.util.TudeyContext;

public class GlobalSprite extends EntrySprite
{
    /** What the sprite does for its config. */
    public static abstract class Implementation extends SimpleScope
    {
        public Implementation (Scope parentScope)
        {
            super(parentScope);
        }
    }

    public GlobalSprite (TudeyContext ctx, TudeySceneView view)
    {
        super(ctx, view);
    }
}
