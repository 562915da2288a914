// Stand-in for the engine's short name of SceneMap, written from this project's callers.
package com.garrotia.tudey.a.c;

import com.garrotia.opengl.gui.Image;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.util.SceneMap;
import com.garrotia.tudey.util.TudeyContext;

public class b_2 extends SceneMap
{
    public b_2 (TudeyContext ctx, TudeySceneView view)
    {
        super(ctx, view);
    }

    /** Short name of {@link #setCollisionMask}. */
    public void dY (int mask)
    {
        setCollisionMask(mask);
    }

    /** Short name of {@link #setColors} (the third colour, of the background, is not kept). */
    public void a (Color4f floor, Color4f wall, Color4f background)
    {
        setColors(floor, wall);
    }

    /** Short name of {@link #render}. */
    public void a (
        float sx, float sy, float swidth, float sheight, int tx, int ty, int twidth, int theight,
        float alpha, Image mask)
    {
        render(sx, sy, swidth, sheight, tx, ty, twidth, theight, alpha, mask);
    }
}
