// Stand-in for the engine's MapScene (a map of a scene's tiles, updated from the tile values);
// draws nothing, written from this project's callers.
package com.garrotia.tudey.client.map;

import com.garrotia.math.Rect;
import com.garrotia.tudey.client.TudeyScene;
import com.garrotia.tudey.util.Coord;
import com.garrotia.tudey.util.MapSpace;

/** Keeps the region of the map last updated. */
public class MapScene
{
    public MapScene (MapSpace space, TudeyScene scene)
    {
        _space = space;
        _scene = scene;
    }

    /** Updates the map from the tile values. */
    public void update ()
    {
    }

    /** Returns the value shown for the given tile. */
    protected float getTileValue (Coord coord)
    {
        return 0f;
    }

    protected MapSpace _space;
    protected TudeyScene _scene;
    protected Rect _region = new Rect();
}
