// Stand-in for the engine's short name of Sprite, written from this project's callers.
package com.garrotia.tudey.a.b;

import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.sprite.Sprite;
import com.garrotia.tudey.util.TudeyContext;

public abstract class o extends Sprite
{
    public o (TudeyContext ctx, TudeySceneView view)
    {
        super(ctx, view);
    }
}
