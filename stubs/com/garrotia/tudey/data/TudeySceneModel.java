// Stand-in for the engine's TudeySceneModel, written from this project's callers: the model
// of a Tudey scene: its place config and its entries (placeables, tiles, areas, paths,
// globals) by key. Engine scenes themselves are not written; models load from exported files.
package com.garrotia.tudey.data;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;
import com.garrotia.export.Exportable;
import com.garrotia.math.Transform3D;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.AreaConfig;
import com.garrotia.tudey.config.PlaceableConfig;
import com.garrotia.tudey.config.SceneGlobalConfig;
import com.garrotia.tudey.config.TileConfig;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.util.Coord;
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

        public float getRotation () { return 0f; }

        /** Returns the name of the server logic class for the entry, or null for the default. */
        public String getLogicClassName (ConfigManager cfgmgr)
        {
            return null;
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

        protected int _id;
    }

    public TudeySceneConfig getPlaceConfig () { return _placeConfig; }
    public TudeySceneConfig Pe () { return getPlaceConfig(); }
    public void setPlaceConfig (TudeySceneConfig config) { _placeConfig = config; }
    public void a (TudeySceneConfig config) { setPlaceConfig(config); }

    /** Resolves the model's references through the config manager. */
    public void init (ConfigManager cfgmgr)
    {
        _cfgmgr = cfgmgr;
    }

    public Collection<Entry> getEntries () { return _entries.values(); }
    public Entry getEntry (Object key) { return _entries.get(key); }

    public void addEntry (Entry entry)
    {
        _entries.put(entry.getKey(), entry);
    }

    public Entry removeEntry (Object key) { return _entries.remove(key); }

    /** Drops what the model cached. */
    public void invalidate ()
    {
    }

    public String getNotes () { return _notes; }
    public void setNotes (String notes) { _notes = notes; }

    /** Whether the shape collides with the scene's geometry for the mask (no geometry here). */
    public boolean collides (int mask, Shape shape)
    {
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
    protected transient ConfigManager _cfgmgr;
}
