// Stand-in for the engine's short name of PlaceableSprite and its prop implementation, written from
// this project's callers.
package com.garrotia.tudey.a.b;

import com.garrotia.expr.Scope;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.sprite.PlaceableSprite;
import com.garrotia.tudey.config.PlaceableConfig;
import com.garrotia.tudey.util.TudeyContext;

public class m extends PlaceableSprite
{
    /** Short name of {@link PlaceableSprite.Prop}. */
    public static class e extends PlaceableSprite.Prop
    {
        public e (TudeyContext ctx, Scope parentScope)
        {
            super(ctx, parentScope);
        }
    }

    public m (TudeyContext ctx, TudeySceneView view)
    {
        super(ctx, view);
    }
}
