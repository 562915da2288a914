// Stand-in for the engine's TudeySceneModel, written from this project's callers: the model
// of a Tudey scene: its place config and its entries (placeables, tiles, areas, paths,
// globals) by key. Engine scenes themselves are not written; models load from exported files.
package com.garrotia.tudey.data;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;
import com.garrotia.export.Exportable;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Rect;
import com.garrotia.math.Transform2D;
import com.garrotia.math.Transform3D;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.AreaConfig;
import com.garrotia.tudey.config.PlaceableConfig;
import com.garrotia.tudey.config.SceneGlobalConfig;
import com.garrotia.tudey.config.TileConfig;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.util.Coord;
import com.garrotia.tudey.util.CoordIntMap;
import com.garrotia.tudey.util.TudeySceneMetrics;
import com.garrotia.whirled.data.SceneModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TudeySceneModel extends SceneModel
    implements Exportable
{
    /** An entry of the scene. */
    public static abstract class Entry implements Exportable, Cloneable
    {
        public abstract Object getKey ();

        public abstract ConfigReference<?> getReference ();

        public Vector2f getTranslation () { return Vector2f.ZERO; }

        /** Returns the entry's translation, resolving its config where needed. */
        public Vector2f getTranslation (ConfigManager cfgmgr) { return getTranslation(); }

        public float getRotation () { return 0f; }

        /** Returns the name of the server logic class for the entry, or null for the default. */
        public String getLogicClassName (ConfigManager cfgmgr)
        {
            return null;
        }

        /** Returns the entry's elevation, or Integer.MIN_VALUE if it has none. */
        public int getElevation () { return Integer.MIN_VALUE; }

        /** Returns the entry's shape in the scene, or null. */
        public Shape createShape (ConfigManager cfgmgr)
        {
            return new com.garrotia.tudey.shape.Point(getTranslation());
        }

        /** Stores the bounds of the entry's shape in result. */
        public Rect getBounds (ConfigManager cfgmgr, Rect result)
        {
            Shape shape = createShape(cfgmgr);
            Rect bounds = (shape == null) ? new Rect(getTranslation(), getTranslation()) :
                shape.getBounds();
            result.getMinimumExtent().set(bounds.getMinimumExtent());
            result.getMaximumExtent().set(bounds.getMaximumExtent());
            return result;
        }
    }

    /** An entry placed by a transform. */
    public static class PlaceableEntry extends Entry
    {
        public ConfigReference<PlaceableConfig> placeable;
        public Transform3D transform = new Transform3D();

        @Override
        public Object getKey () { return _id; }

        @Override
        public ConfigReference<?> getReference () { return placeable; }

        @Override
        public Vector2f getTranslation ()
        {
            return new Vector2f(transform.getTranslation().x, transform.getTranslation().y);
        }

        @Override
        public float getRotation ()
        {
            return transform.getRotation().getRotationZ();
        }

        /** Returns the tile elevation at the height of the transform (TudeySceneMetrics' steps). */
        @Override
        public int getElevation ()
        {
            return Math.round(transform.getTranslation().z / TudeySceneMetrics.ELEVATION_STEP);
        }

        public PlaceableConfig.Original getConfig (ConfigManager cfgmgr)
        {
            PlaceableConfig config = cfgmgr.getConfig(PlaceableConfig.class, placeable);
            PlaceableConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            return (original == null) ? new PlaceableConfig.Original() : original;
        }

        public PlaceableConfig.Original aE (ConfigManager cfgmgr) { return getConfig(cfgmgr); }

        @Override
        public String getLogicClassName (ConfigManager cfgmgr)
        {
            return getConfig(cfgmgr).getLogicClassName();
        }

        @Override
        public Shape createShape (ConfigManager cfgmgr)
        {
            PlaceableConfig.Original original = getConfig(cfgmgr);
            return (original.shape == null) ? super.createShape(cfgmgr) :
                original.shape.getShape().transform(new Transform2D(getTranslation(), getRotation()));
        }

        protected int _id;
    }

    /** A tile at a coordinate. */
    public static class TileEntry extends Entry
    {
        public ConfigReference<TileConfig> tile;
        public int rotation, elevation;

        @Override
        public Object getKey () { return _location; }

        @Override
        public ConfigReference<?> getReference () { return tile; }

        public Coord getLocation () { return _location; }

        @Override
        public Vector2f getTranslation () { return new Vector2f(_location.x, _location.y); }

        @Override
        public int getElevation () { return elevation; }

        public TileConfig.Original getConfig (ConfigManager cfgmgr)
        {
            TileConfig config = cfgmgr.getConfig(TileConfig.class, tile);
            TileConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            return (original == null) ? new TileConfig.Original() : original;
        }

        public TileConfig.Original aF (ConfigManager cfgmgr) { return getConfig(cfgmgr); }

        /** Sets the region of tiles that this tile covers, turned by its rotation. */
        public void a (TileConfig.Original config, java.awt.Rectangle region)
        {
            boolean turned = (rotation % 2) != 0;
            region.setBounds(_location.x, _location.y,
                turned ? config.height : config.width, turned ? config.width : config.height);
        }

        /** Returns the collision flags of the tile at the coordinates. */
        public int getCollisionFlags (TileConfig.Original config, int x, int y)
        {
            return config.collisionFlags;
        }

        @Override
        public Shape createShape (ConfigManager cfgmgr)
        {
            TileConfig.Original config = getConfig(cfgmgr);
            boolean turned = (rotation % 2) != 0;
            float w = turned ? config.height : config.width, h = turned ? config.width : config.height;
            return new com.garrotia.tudey.shape.g(new Vector2f(_location.x, _location.y),
                new Vector2f(_location.x + w, _location.y),
                new Vector2f(_location.x + w, _location.y + h),
                new Vector2f(_location.x, _location.y + h));
        }

        protected Coord _location = new Coord();
    }

    /** An area given by its vertices. */
    public static class AreaEntry extends Entry
    {
        public ConfigReference<AreaConfig> area;
        public Vector2f[] vertices = new Vector2f[0];

        @Override
        public Object getKey () { return _id; }

        @Override
        public ConfigReference<?> getReference () { return area; }

        @Override
        public Shape createShape (ConfigManager cfgmgr)
        {
            return (vertices.length == 0) ? null : new com.garrotia.tudey.shape.g(vertices);
        }

        protected int _id;
    }

    /** A path given by its vertices. */
    public static class PathEntry extends Entry
    {
        public ConfigReference<ManagedConfig> path;
        public Vector2f[] vertices = new Vector2f[0];

        @Override
        public Object getKey () { return _id; }

        @Override
        public ConfigReference<?> getReference () { return path; }

        protected int _id;
    }

    /** A config that applies to the whole scene. */
    public static class GlobalEntry extends Entry
    {
        public ConfigReference<SceneGlobalConfig> sceneGlobal;

        @Override
        public Object getKey () { return _id; }

        @Override
        public ConfigReference<?> getReference () { return sceneGlobal; }

        public SceneGlobalConfig.Original getConfig (ConfigManager cfgmgr)
        {
            SceneGlobalConfig config = cfgmgr.getConfig(SceneGlobalConfig.class, sceneGlobal);
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }

        @Override
        public Shape createShape (ConfigManager cfgmgr)
        {
            return null;
        }

        protected int _id;
    }

    public TudeySceneConfig getPlaceConfig () { return _placeConfig; }
    public TudeySceneConfig Pe () { return getPlaceConfig(); }
    public void setPlaceConfig (TudeySceneConfig config) { _placeConfig = config; }

    /** Resolves the model's references through the config manager. */
    public void init (ConfigManager cfgmgr)
    {
        _cfgmgr = cfgmgr;
    }

    public ConfigManager getConfigManager () { return _cfgmgr; }

    public Collection<Entry> getEntries () { return _entries.values(); }
    public Collection<Entry> Pi () { return getEntries(); }

    /** Returns the entries of the given class. */
    public <T extends Entry> List<T> bc (Class<T> clazz)
    {
        List<T> results = new ArrayList<T>();
        for (Entry entry : _entries.values()) {
            if (clazz.isInstance(entry)) {
                results.add(clazz.cast(entry));
            }
        }
        return results;
    }

    /** Returns the names of the layers (the first is the base layer). */
    public List<String> getLayers () { return _layers; }
    public List<String> Pj () { return getLayers(); }

    /** Returns the layer of the entry with the key. */
    public int getLayer (Object key)
    {
        Integer layer = _entryLayers.get(key);
        return (layer == null) ? 0 : layer;
    }

    public int aZ (Object key) { return getLayer(key); }

    /** Returns the coordinates of the tiles. */
    public List<Coord> Pf ()
    {
        List<Coord> coords = new ArrayList<Coord>();
        for (TileEntry entry : bc(TileEntry.class)) {
            coords.add(entry.getLocation());
        }
        return coords;
    }

    /** Returns the shading of the tiles. */
    public CoordIntMap Pg () { return _shading; }

    /** Clears the painted ground and walls. */
    public void clearPaint () { _paint = new CoordIntMap(); }
    public void Pk () { clearPaint(); }

    /** Returns a deep copy of the model. */
    public TudeySceneModel Pl ()
    {
        try {
            return (TudeySceneModel)com.garrotia.export.util.ExportUtil.fromBytes(
                com.garrotia.export.util.ExportUtil.toBytes(this));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
    public Entry getEntry (Object key) { return _entries.get(key); }

    /** Adds the entries whose shapes intersect the given one to results. */
    public void getEntries (Shape shape, Collection<Entry> results)
    {
        for (Entry entry : _entries.values()) {
            Shape eshape = entry.createShape(_cfgmgr);
            if (eshape != null && eshape.intersects(shape)) {
                results.add(entry);
            }
        }
    }

    public void addEntry (Entry entry)
    {
        _entries.put(entry.getKey(), entry);
    }

    public Entry removeEntry (Object key)
    {
        _entryLayers.remove(key);
        return _entries.remove(key);
    }

    public Entry aX (Object key) { return removeEntry(key); }

    /** Drops what the model cached. */
    public void invalidate ()
    {
    }

    public void setName (String name) { this.name = name; }

    public void setNotes (String notes) { _notes = notes; }
    public void dA (String notes) { setNotes(notes); }

    /** Returns the height of the floor at the point: its tile's, or the default where none is. */
    public float getZ (float x, float y, float defvalue)
    {
        Entry entry = _entries.get(new Coord(FloatMath.ifloor(x), FloatMath.ifloor(y)));
        return (entry instanceof TileEntry) ?
            TudeySceneMetrics.getTileZ(((TileEntry)entry).elevation) : defvalue;
    }

    /** Whether the shape collides with the scene's geometry for the mask (no geometry here). */
    public boolean collides (int mask, Shape shape)
    {
        // This stub always returns false, whatever the mask and shape; the engine's model tests
        // the shape against the collision shapes of its entries whose flags match the mask.
        return false;
    }

    /** Returns the elevation of the tile at the coordinates (0 where none is known). */
    public int getTileElevation (int x, int y)
    {
        Entry entry = _entries.get(new Coord(x, y));
        return (entry instanceof TileEntry) ? ((TileEntry)entry).elevation : 0;
    }

    protected TudeySceneConfig _placeConfig = new TudeySceneConfig();
    protected Map<Object, Entry> _entries = new LinkedHashMap<Object, Entry>();
    protected String _notes = "";
    protected List<String> _layers = new ArrayList<String>(java.util.Collections.singletonList("Base"));
    protected Map<Object, Integer> _entryLayers = new java.util.HashMap<Object, Integer>();
    protected CoordIntMap _paint = new CoordIntMap(), _shading = new CoordIntMap();
    protected transient ConfigManager _cfgmgr;
}
