// Stand-in for the engine's short name of SceneMap, written from this project's callers: keeps
// the value of each tile of the scene (0 floor, 1 wall, others marks of the subclasses) and the
// floor cells found; it draws nothing.
package com.garrotia.tudey.a.c;

import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.opengl.gui.Image;
import com.garrotia.opengl.gui.y;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.util.SceneMap;
import com.garrotia.tudey.config.TileConfig;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.util.Coord;
import com.garrotia.tudey.util.TudeyContext;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class b_2 extends SceneMap
{
    /** Tile values by coordinates; null where no tile was seen. */
    public static class Values
    {
        public Integer ba (Coord coord)
        {
            return _values.get(coord);
        }

        public void a (Coord coord, int value)
        {
            _values.put(new Coord(coord.x, coord.y), value);
        }

        public void j (int x, int y, int value)
        {
            _values.put(new Coord(x, y), value);
        }

        protected Map<Coord, Integer> _values = new HashMap<Coord, Integer>();
    }

    public b_2 (TudeyContext ctx, TudeySceneView view)
    {
        super(ctx, view);
        aqE = ctx;
    }

    @Override
    public void willEnterPlace (PlaceObject plobj)
    {
        super.willEnterPlace(plobj);
        tw();
        TudeySceneModel model = (_view == null) ? null : _view.getSceneModel();
        if (model != null) {
            for (TudeySceneModel.Entry entry : model.getEntries()) {
                a(entry);
            }
        }
        zF();
    }

    @Override
    public void didLeavePlace (PlaceObject plobj)
    {
        super.didLeavePlace(plobj);
        tw();
    }

    /** Short name of {@link #setCollisionMask}. */
    public void dY (int mask)
    {
        setCollisionMask(mask);
    }

    /** Short name of {@link #setColors}; the background colour is kept for the subclasses. */
    public void a (Color4f floor, Color4f wall, Color4f background)
    {
        setColors(floor, wall);
        baC = a(background, 1f);
    }

    /** Short name of {@link #render}. */
    public void a (
        float sx, float sy, float swidth, float sheight, int tx, int ty, int twidth, int theight,
        float alpha, y mask)
    {
        render(sx, sy, swidth, sheight, tx, ty, twidth, theight, alpha,
            (mask instanceof Image) ? (Image)mask : null);
    }

    /** Updates the map once the entries are added: records the floor cells. */
    public void zF ()
    {
        baz.clear();
        for (Map.Entry<Coord, Integer> entry : bao._values.entrySet()) {
            if (entry.getValue().intValue() == 0) {
                baz.add(entry.getKey());
            }
        }
    }

    /** Clears the map. */
    public void tw ()
    {
        bao._values.clear();
        bay.clear();
        baz.clear();
        _textures.clear();
    }

    /** Adds an entry of the scene: a tile's cells become wall where its flags meet the mask. */
    protected void a (TudeySceneModel.Entry entry)
    {
        if (!(entry instanceof TudeySceneModel.TileEntry)) {
            return;
        }
        TudeySceneModel.TileEntry tileEntry = (TudeySceneModel.TileEntry)entry;
        TileConfig.Original orig = tileEntry.aF(aqE.getConfigManager());
        tileEntry.a(orig, baA);
        for (int yy = baA.y, yymax = yy + baA.height; yy < yymax; yy++) {
            for (int xx = baA.x, xxmax = xx + baA.width; xx < xxmax; xx++) {
                int flags = tileEntry.getCollisionFlags(orig, xx, yy);
                bao.j(xx, yy, ((flags & _collisionMask) != 0) ? 1 : 0);
            }
        }
    }

    /** Returns the brightness of the given cell. */
    protected float a (Coord coord)
    {
        return 1f;
    }

    /** Notes a cell for the subclasses; the map keeps nothing of it. */
    protected void e (Coord coord)
    {
    }

    /** Returns the RGBA bytes of a value: the floor colour for 0, the wall colour for 1. */
    protected byte[] a (int baseColor, int value, float brightness, boolean tinted)
    {
        Color4f color = (value == 0) ? _floor : (value == 1) ? _wall : null;
        return (color == null) ? new byte[4] : a(color, brightness);
    }

    /** Returns the RGBA bytes of a colour at the given brightness. */
    protected byte[] a (Color4f color, float brightness)
    {
        return new byte[] { (byte)(color.r * brightness * 255), (byte)(color.g * brightness * 255),
            (byte)(color.b * brightness * 255), (byte)(color.a * 255) };
    }

    protected TudeyContext aqE;
    protected Values bao = new Values();
    protected Rectangle baA = new Rectangle();
    protected Set<Coord> bay = new HashSet<Coord>(), baz = new HashSet<Coord>();
    protected byte[] baC = new byte[4];

    /** The offsets of the four neighbours of a cell. */
    protected static final int[] baD = { 1, 0, -1, 0 }, baE = { 0, 1, 0, -1 };
}
