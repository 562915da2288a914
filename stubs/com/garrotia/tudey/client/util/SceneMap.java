// Stand-in for the engine's SceneMap (a minimap of a scene's floor in texture tiles); draws
// nothing, written from this project's callers.
package com.garrotia.tudey.client.util;

import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.opengl.gui.Image;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.Texture2D;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.util.Coord;
import com.garrotia.tudey.util.TudeyContext;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.BufferUtils;

/**
 * Keeps a texture per tile of the map and the colours of floor and walls; each texel is written
 * as RGBA: the floor colour for value 0, the wall colour for 1, clear otherwise.
 */
public class SceneMap
{
    public SceneMap (TudeyContext ctx, TudeySceneView view)
    {
        _ctx = ctx;
        _view = view;
    }

    public void willEnterPlace (PlaceObject plobj)
    {
    }

    public void didLeavePlace (PlaceObject plobj)
    {
        _textures.clear();
    }

    /** Sets the colours of the floor and of the walls. */
    /** Shows the scene of the given map (another view's), or this map's own when null. */
    public void setScene (SceneMap scene)
    {
        _scene = scene;
    }

    /** Sets the collision mask of what the map shows as wall. */
    public void setCollisionMask (int mask)
    {
        _collisionMask = mask;
    }

    public void setColors (Color4f floor, Color4f wall)
    {
        _floor = floor;
        _wall = wall;
    }

    /** Draws the given region of the map into the given region of the screen: nothing is drawn. */
    public void render (
        float sx, float sy, float swidth, float sheight, int tx, int ty, int twidth, int theight,
        float alpha, Image mask)
    {
    }

    /** Creates the texture of the given tile. */
    protected void buildTexture (int x, int y)
    {
        _textures.put(new Coord(x, y), new Texture2D());
    }

    /** Returns a buffer of at least the given size, positioned at zero. */
    protected ByteBuffer getBuffer (int size)
    {
        if (_buf == null || _buf.capacity() < size) {
            _buf = BufferUtils.createByteBuffer(size);
        }
        _buf.clear();
        return _buf;
    }

    /** Writes the colour of the given value to the buffer. */
    protected void putColor (ByteBuffer buf, int value)
    {
        Color4f color = (value == 0) ? _floor : (value == 1) ? _wall : null;
        if (color == null) {
            buf.putInt(0);
        } else {
            buf.put((byte)(color.r * 255)).put((byte)(color.g * 255))
                .put((byte)(color.b * 255)).put((byte)(color.a * 255));
        }
    }

    protected TudeyContext _ctx;
    protected TudeySceneView _view;
    protected Color4f _floor = new Color4f(), _wall = new Color4f();
    protected Map<Coord, Texture2D> _textures = new HashMap<Coord, Texture2D>();
    protected Coord _coord = new Coord();
    protected ByteBuffer _buf;
    protected int _collisionMask;
    protected SceneMap _scene;
}
