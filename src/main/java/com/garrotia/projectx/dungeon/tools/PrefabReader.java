/*
 * Turns a Tudey scene file into one Prefab record per layer that is not folded into the base,
 * filling in rarity, tags, counts, attributes, connections, bounds and warnings. read drives the
 * work. It creates the per-layer records and walks every scene entry. Global PrefabData and
 * PrefabLayerData settings are applied, connector tiles go to createConnection, and other entries
 * go to the recursive detectAttributes pair while bounds and a collision grid are gathered.
 * Afterwards the base record gets bounds, a reachability check for rooms, and validation, which
 * only appends warning strings. An IOException while reading yields one disabled prefab instead of
 * an exception.
 */
package com.garrotia.projectx.dungeon.tools;

import com.google.common.base.Objects;
import com.google.common.collect.EnumMultiset;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;
import com.google.common.primitives.Primitives;
import com.samskivert.util.StringUtil;
import com.garrotia.config.ArgumentMap;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.export.util.ExportFileUtil;
import com.garrotia.math.Box;
import com.garrotia.math.Rect;
import com.garrotia.math.Vector2f;
import com.garrotia.math.Vector3f;
import com.garrotia.media.util.AStarPathUtil;
import com.garrotia.projectx.dungeon.Log;
import com.garrotia.projectx.dungeon.config.DungeonSceneGlobalConfig;
import com.garrotia.projectx.dungeon.config.Rarity;
import com.garrotia.projectx.dungeon.server.random.Prefab;
import com.garrotia.projectx.dungeon.util.LayerUtil;
import com.garrotia.tudey.config.SceneGlobalConfig;
import com.garrotia.tudey.config.TileConfig;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.util.Coord;
import com.garrotia.tudey.util.CoordIntMap;
import com.garrotia.tudey.util.TudeySceneMetrics;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads tudey scenes representing prefab dungeons and generates metadata for them.
 */
public class PrefabReader
{
    /**
     * Reads data from the scene at the specified file. The supplied file is relative to the
     * supplied prefab directory. Returns the data for each layer of the prefab.
     */
    public static List<Prefab> read (File prefabDir, File file, ConfigManager cfgMgr)
    {
        // The prefab directory's path is cut off by length, so the result is a relative name only
        // when file lies inside prefabDir. For example, "/fabs/rooms/a" under "/fabs" gives
        // "/rooms/a", and the leading separator is then removed.
        String filename = file.getAbsolutePath().substring(prefabDir.getAbsolutePath().length());
        if (filename.startsWith(File.separator)) {
            filename = filename.substring(File.separator.length());
        }

        TudeySceneModel scene;
        try {
            scene = ExportFileUtil.readObject(file, TudeySceneModel.class);

        } catch (IOException e) {
            Log.log.warning("Not a scene", "file", file, e);

            // The failed scene still produces one layer-0 record, disabled and carrying the error
            // text as a warning, so callers always get a non-empty list.
            Prefab prefab = Prefab.create(filename, 0, null);
            prefab.warnings.add("Error reading scene: " + e.getMessage());
            prefab.rarity = Rarity.DISABLED;

            return Collections.singletonList(prefab);
        }

        List<String> layerNames = scene.getLayers();
        List<Prefab> layers = Lists.newArrayList();
        // Layer 0 always gets a Prefab. A later layer that LayerUtil treats as base gets a null
        // placeholder, so list indices keep matching scene layer indices until the trim at the
        // end.
        for (int ii = 0, nn = layerNames.size(); ii < nn; ii++) {
            if (ii != 0 && LayerUtil.isLayerConsideredBase(ii, scene)) {
                layers.add(null);
            } else {
                layers.add(Prefab.create(filename, ii, layerNames.get(ii)));
            }
        }
        // One flag per layer index records whether a data global was already applied, so
        // duplicates can be reported.
        boolean[] fabDataSeen = new boolean[layers.size()];

        Rect bounds = new Rect(), tmpRect = new Rect();
        // This identity set is shared by every entry's attribute walk. Each object instance is
        // therefore visited once, which stops cycles and double counting of objects reachable from
        // several entries.
        Set<Object> seen = Sets.newSetFromMap(Maps.newIdentityHashMap());
        // Collision flags per tile coordinate, filled from tile entries and read by
        // checkRoomConnections, where only a value of 0 is passable.
        CoordIntMap walkable = new CoordIntMap(3, -1);
        // These start at the opposite extremes so the first placed entry sets both. If no entry
        // contributes, minElevation stays MAX_VALUE and no bounds are stored.
        int minElevation = Integer.MAX_VALUE, maxElevation = Integer.MIN_VALUE;
        // The scene is initialized with the config manager before any entry config is resolved
        // below.
        scene.init(cfgMgr);

        for (TudeySceneModel.Entry entry : scene.getEntries()) {
            int elevation = entry.getElevation();
            // Entries with MIN_VALUE elevation are only checked for prefab data globals, and all
            // of them skip the spatial processing that follows.
            if (elevation == Integer.MIN_VALUE) {
                if (entry instanceof TudeySceneModel.GlobalEntry) {
                    SceneGlobalConfig.Original cfg =
                        ((TudeySceneModel.GlobalEntry)entry).getConfig(cfgMgr);
                    if (cfg instanceof DungeonSceneGlobalConfig.PrefabData) {
                        DungeonSceneGlobalConfig.PrefabData fabData =
                            (DungeonSceneGlobalConfig.PrefabData)cfg;
                        // PrefabData always configures the layer-0 record, whatever layer the
                        // global sits on.
                        Prefab fab = layers.get(0);
                        fab.rarity = fabData.rarity;
                        if (fabData.trivial) {
                            fab.attributes.add(Prefab.Attribute.TRIVIAL);
                        }
                        if (fabData.noTransition) {
                            fab.attributes.add(Prefab.Attribute.NO_TRANSITION);
                        }
                        // Narrowing to byte wraps values outside -128..127; for example, 200
                        // becomes -56.
                        fab.minDepth = (byte)fabData.minDepth;
                        for (String tag : fabData.tags.getTags()) {
                            if (!StringUtil.isBlank(tag)) {
                                fab.tags.add(tag);
                            }
                        }
                        for (String tag : fabData.exclusiveTags.getTags()) {
                            if (!StringUtil.isBlank(tag)) {
                                fab.exclusiveTags.add(tag);
                            }
                        }
                        // A duplicate is only reported. The later global still overwrites rarity
                        // and minDepth, and its tags are added to the earlier ones.
                        if (fabDataSeen[0]) {
                            fab.warnings.add("Multiple PrefabData globals!");
                        }
                        fabDataSeen[0] = true;

                    } else if (cfg instanceof DungeonSceneGlobalConfig.PrefabLayerData) {
                        DungeonSceneGlobalConfig.PrefabLayerData layerData =
                            (DungeonSceneGlobalConfig.PrefabLayerData)cfg;
                        int layer = layerData.layer;
                        // Only indices 1 through size-1 are accepted. Layer 0 or an out-of-range
                        // index puts a warning on the base record instead.
                        if (layer > 0 && layer < layers.size()) {
                            Prefab fab = layers.get(layer);
                            // A null slot means the layer is folded into the base, so the data is
                            // ignored and the base record is warned.
                            if (fab == null) {
                                fab = layers.get(0);
                                fab.warnings.add("PrefabLayerData for included layer: " + layer);
                                continue;
                            }
                            fab.rarity = layerData.rarity;
                            fab.minDepth = (byte)layerData.minDepth;
                            for (String tag : layerData.tags.getTags()) {
                                if (!StringUtil.isBlank(tag)) {
                                    fab.tags.add(tag);
                                }
                            }
                            if (fabDataSeen[layer]) {
                                fab.warnings.add("Multiple PrefabLayerData globals!");
                            }
                            fabDataSeen[layer] = true;

                        } else {
                            Prefab fab = layers.get(0);
                            fab.warnings.add("PrefabLayerData for invalid layer: " + layer);
                        }
                    }
                }
                continue;
            }

            ConfigReference cfgRef = entry.getReference();
            String entryName = cfgRef.getName();

            // detect lonely entries
            List<TudeySceneModel.Entry> nearby = Lists.newArrayList();
            // Neighbours are the entries found in the entry's shape grown by 3. The entry counts
            // as lonely unless some other neighbour's elevation differs by less than 7. For
            // example, 2 against 8 (difference 6) clears it, while 2 against 9 (difference 7) does
            // not.
            scene.getEntries(entry.createShape(cfgMgr).expand(3), nearby);
            boolean lonely = true;
            for (TudeySceneModel.Entry nearEntry : nearby) {
                if (nearEntry == entry) {
                    continue;
                }
                if (7 > Math.abs(nearEntry.getElevation() - elevation)) {
                    lonely = false;
                    break;
                }
            }
            // Lonely entries are not reported when the base record's type is VOID.
            if (lonely && layers.get(0).type != Prefab.Type.VOID) {
                layers.get(0).warnings.add(
                    Objects.toStringHelper("Lonely entry")
                        .add("entry", entryName)
                        .add("location", entry.getTranslation(cfgMgr))
                        .toString());
            }

            // categorize the entry
            int layer = LayerUtil.getEffectiveLayer(entry, scene);
            // Counts, attributes and connections go to the record of the entry's effective layer,
            // while bounds and walkable cells are gathered for the whole scene.
            Prefab fab = layers.get(layer);
            // Connector tiles only produce connections; they add nothing to attributes, bounds or
            // the collision grid. The text after the prefix carries the width and type.
            if (entryName.startsWith(CONNECTOR_PREFIX)) {
                fab.connections.add(createConnection(
                    (TudeySceneModel.TileEntry)entry, elevation,
                    entryName.substring(CONNECTOR_PREFIX.length())));

            } else {

                // Passing the shared seen set means objects already inspected for an earlier entry
                // are not counted again.
                detectAttributes(cfgRef, seen, fab);

                entry.getBounds(cfgMgr, tmpRect);

                minElevation = Math.min(minElevation, elevation);
                maxElevation = Math.max(maxElevation, elevation);
                // Bounds from every layer accumulate here, but only the base record receives them.
                bounds.addLocal(tmpRect);

                if (entry instanceof TudeySceneModel.TileEntry) {
                    TudeySceneModel.TileEntry tileEntry = (TudeySceneModel.TileEntry)entry;
                    TileConfig.Original cfg = tileEntry.getConfig(cfgMgr);

                    Vector2f min = tmpRect.getMinimumExtent();
                    // The footprint is cut to whole cells, with the maximum edge excluded. A rect
                    // at (4,2) with width 2 and height 3 fills x 4..5 and y 2..4, six cells. A
                    // later tile on the same cell overwrites the earlier flags.
                    int mx = (int)min.x + (int)tmpRect.getWidth();
                    for (int x = (int)min.x; x < mx; x++) {
                        int my = (int)min.y + (int)tmpRect.getHeight();
                        for (int y = (int)min.y; y < my; y++) {
                            walkable.put(x, y, tileEntry.getCollisionFlags(cfg, x, y));
                        }
                    }
                }
            }
        }

        // store size - only for base layer
        Prefab base = layers.get(0);
        // The box's Z range runs from the tile Z of the lowest placed elevation to that of the
        // highest.
        if (minElevation != Integer.MAX_VALUE) {
            base.bounds = new Box(new Vector3f(bounds.getMinimumExtent().x,
                                               bounds.getMinimumExtent().y,
                                               TudeySceneMetrics.getTileZ(minElevation)),
                                  new Vector3f(bounds.getMaximumExtent().x,
                                               bounds.getMaximumExtent().y,
                                               TudeySceneMetrics.getTileZ(maxElevation)));
        }

        // if we're a room, do extra checks
        if (base.type == Prefab.Type.ROOM) {
            // This runs before validate because it may retype connections as DISCONNECTED, and
            // validateConnections counts those.
            checkRoomConnections(base, walkable);
        }

        validate(base);

        // trim any null (ignored) layers
        for (int ii = layers.size() - 1; ii >= 0; ii--) {
            if (layers.get(ii) == null) {
                layers.remove(ii);
            }
        }
        return layers;
    }

    /**
     * Detect attributes and fill in specific fields for the scene based on all nested entries.
     */
    protected static void detectAttributes (
            ConfigReference cfgRef, Set<Object> seen, Prefab fab)
    {
        // Classifies one reference by its config name, then recurses into its arguments. Triggers
        // are the exception: they are handled whole and not recursed.
        String entryName = cfgRef.getName();
        // For a trigger, the name tested is the trigger's own Spawn Table, else the actor's Spawn
        // Table, else the actor's name. Its Number is added to the matching count, so a Number of
        // 4 with a table named "Monster/Bats" adds 4 monsters.
        if (TRIGGERS.contains(entryName)) {
            // unwrap triggers and look at the contained actors
            ArgumentMap args = cfgRef.getArguments();
            int count = (Integer) args.get("Number");
            ConfigReference actor = (ConfigReference) args.get("Actor");
            ConfigReference spawnTable = (ConfigReference) args.get("Spawn Table");
            if (spawnTable == null) {
                spawnTable = (ConfigReference) actor.getArguments().get("Spawn Table");
            }
            String name = (spawnTable != null ? spawnTable.getName() : actor.getName());
            if (name.startsWith("Monster/")) {
                fab.monsterCount += count;
            } else if (name.startsWith("Treasure/Block/") || name.startsWith("Block/Treasure")) {
                fab.treasureCount += count;
            }
            return;
        }

        // Prefixes are tried in order and the first match wins. The exact-name ATTRIBUTES lookup
        // is used only when no prefix matches.
        if (entryName.startsWith(TREASURE_PREFIX)) {
            fab.treasureCount++;
        } else if (entryName.startsWith(TRAP_PREFIX)) {
            fab.attributes.add(Prefab.Attribute.HAS_TRAPS);
        } else if (entryName.startsWith(MONSTER_PREFIX)) {
            // Subset spawns are skipped so one monster is not counted twice.
            if (!entryName.endsWith(SUBSET_SUFFIX)) {
                fab.monsterCount++;
            }
        } else if (entryName.startsWith(MINERAL_PREFIX)) {
            fab.attributes.add(Prefab.Attribute.HAS_MINERALS);
        } else {
            Prefab.Attribute att = ATTRIBUTES.get(entryName);
            if (att != null) {
                fab.attributes.add(att);
            }
        }

        // Every argument value is walked after classification, so references nested in arguments
        // contribute counts and attributes too.
        for (Map.Entry<String, Object> entry : cfgRef.getArguments().entrySet()) {
            detectAttributes(entry.getValue(), seen, fab);
        }
    }

    /**
     * Detect monsters and minerals and fill in corresponding fields for the prefab.
     */
    protected static void detectAttributes (Object val, Set<Object> seen, Prefab fab)
    {
        // Walks any argument value, looking for nested ConfigReferences.
        if (val == null) {
            return;
        }

        Class<?> c = val.getClass();
        // Strings, primitives and boxed values are leaves and are never stored in seen. Any other
        // object already in the set stops the walk.
        if (c == String.class
                || c.isPrimitive() || Primitives.isWrapperType(c)
                || !seen.add(val)) {
            return;
        }

        // Each array element is walked in turn, including elements of primitive arrays, which
        // Array.get returns boxed.
        if (c.isArray()) {
            for (int ii = 0, nn = Array.getLength(val); ii < nn; ii++) {
                detectAttributes(Array.get(val, ii), seen, fab);
            }
            return;
        }

        // References go back to the name-based classifier, which then walks their arguments.
        if (val instanceof ConfigReference) {
            detectAttributes((ConfigReference)val, seen, fab);
            return;
        }

        // Any other object is searched through its public fields, inherited ones included. Fields
        // that cannot be read are skipped.
        for (Field f : c.getFields()) {
            try {
                detectAttributes(f.get(val), seen, fab);
            } catch (IllegalAccessException e) {
                // move on
            }
        }
    }

    /**
     * Create a connection from the entry.
     */
    protected static Prefab.Connection createConnection (
        TudeySceneModel.TileEntry tile, int elevation, String name)
    {
        // The name after the prefix must be "<width> <type>". For example, "3 Entrance" gives
        // width 3 and type ENTRANCE; a missing part or an unknown type makes the parsing throw.
        Prefab.Connection conn = new Prefab.Connection();

        Coord loc = tile.getLocation();
        Vector3f v = new Vector3f(loc.x, loc.y, TudeySceneMetrics.getTileZ(elevation));

        String[] bits = name.split(" ");
        conn.type = Prefab.Connection.Type.valueOf(bits[1].toUpperCase());
        conn.width = Byte.parseByte(bits[0]);
        // Rotations 1 and 3 move the point along y, and any other rotation moves it along x, by
        // width/2+1 using integer division. For width 3 that is 3/2+1 = 2, so a tile at (10,5)
        // with rotation 0 gives (12,5).
        conn.orientation = (byte) tile.rotation;
        switch (conn.orientation) {
        case 1:
        case 3:
            v.y += conn.width / 2 + 1;
            break;

        default:
            v.x += conn.width / 2 + 1;
            break;
        }
        conn.location = v;
        return conn;
    }

    /**
     * Add checks that are specific to room prefabs.
     */
    protected static void checkRoomConnections (Prefab fab, final CoordIntMap walkable)
    {
        // With fewer than three connections the check is skipped, and types stay unchanged.
        if (fab.connections.size() < 3) {
            return; // we only care if there are three or more connections
        }

        // A cell is traversable only if its stored collision flag equals 0.
        AStarPathUtil.TraversalPred pred = new AStarPathUtil.TraversalPred() {
            @Override
            public boolean canTraverse (Object trav, int x, int y) {
                return 0 == walkable.get(x, y);
            }
        };

        // A connection keeps its type if a path reaches at least one other connection. Otherwise
        // it is retyped DISCONNECTED, and retyped ones still serve as targets for later
        // connections.
        CONN: for (Prefab.Connection conn : fab.connections) {
            Point p = getConnPoint(conn);
            for (Prefab.Connection other : fab.connections) {
                if (other == conn) {
                    continue;
                }
                Point op = getConnPoint(other);
                // A non-null path means the two points are mutually reachable, so the outer loop
                // moves on to the next connection.
                if (null != AStarPathUtil.getPath(pred, new AStarPathUtil.Stepper(false),
                                    null, 214748364, p.x, p.y, op.x, op.y, false)) {
                    continue CONN;
                }
            }
            conn.type = Prefab.Connection.Type.DISCONNECTED;
        }
    }

    /**
     * Get the location inside the room the path should aim to.
     */
    protected static Point getConnPoint (Prefab.Connection conn)
    {
        // The truncated location is stepped one cell by orientation: 0 is +y, 1 is -x, 2 is -y and
        // 3 is +x. Other values are left unchanged, so (12,5) with orientation 0 becomes (12,6).
        Point p = new Point((int)conn.location.x, (int)conn.location.y);
        switch (conn.orientation) {
        case 0: p.y++; break;
        case 1: p.x--; break;
        case 2: p.y--; break;
        case 3: p.x++; break;
        }
        return p;
    }

    /**
     * Perform some logical consistency checks.
     */
    protected static void validate (Prefab fab)
    {
        // The three switches are independent, so one prefab can collect several warnings.
        switch (fab.type) {
        case ROOM:
            break;

        default:
            if (fab.attributes.contains(Prefab.Attribute.TRIVIAL)) {
                fab.warnings.add("Trivial should only be on Room prefabs.");
            }
        }

        switch (fab.type) {
        case ROOM:
        case AIRLOCK:
            break;

        default:
            if (fab.attributes.contains(Prefab.Attribute.NO_TRANSITION)) {
                fab.warnings.add("NoTransition should only be on Room or Airlock prefabs.");
            }
        }

        switch (fab.type) {
        case VOID:
            break;

        case ENVIRONMENT:
        case MUSIC:
            // Environment and music prefabs are expected to have bounds equal to Box.ZERO, meaning
            // no placed content.
            if (!Box.ZERO.equals(fab.bounds)) {
                fab.warnings.add("Global prefab not empty.");
            }
            break;

        default:
            // Only layer-0 records get connection checks, and read calls validate with the base
            // record only.
            if (fab.layer == 0) {
                // all dungeon prefabs must pass a few consistency checks
                validateConnections(fab);
            }
            break;
        }
    }

    /**
     * Counts connections per type and appends type-specific warnings. A hall stops at its first
     * width mismatch, and any type without a case gets an "unknown type" warning.
     */
    protected static void validateConnections (Prefab fab)
    {
        // perform some simple checks
        int connCount = fab.connections.size();
        // With no connections, a single warning is added and no type counts are checked.
        if (connCount == 0) {
            fab.warnings.add("No connections");
            return;
        }
        // The enum multiset tallies connections per type; a type that never appears counts as 0.
        Multiset<Prefab.Connection.Type> connTypes =
            EnumMultiset.create(Prefab.Connection.Type.class);
        for (Prefab.Connection conn : fab.connections) {
            connTypes.add(conn.type);
        }
        int entrances = connTypes.count(Prefab.Connection.Type.ENTRANCE);
        int exits = connTypes.count(Prefab.Connection.Type.EXIT);
        int links = connTypes.count(Prefab.Connection.Type.LINK);
        int discos = connTypes.count(Prefab.Connection.Type.DISCONNECTED);

        switch (fab.type) {
        default:
            fab.warnings.add("Unknown type in validateConnections: " + fab.type);
            break;

        case ROOM:
            if (discos > 1) {
                fab.warnings.add("Too many disconnected connectors");
            }
            if (entrances > 1) {
                fab.warnings.add("Too many entrances");
            }
            if (exits > 1) {
                fab.warnings.add("Too many exits");
            }
            // A room whose only connection is an exit needs the HAS_ENTRANCE attribute, which
            // comes from an ATTRIBUTES entry. The next check is the mirror case for a room whose
            // only connection is an entrance.
            if (exits == 1 && connCount == 1 && !fab.attributes.contains(
                    Prefab.Attribute.HAS_ENTRANCE)) {
                fab.warnings.add("No way to enter");
            }
            if (entrances == 1 && connCount == 1 && !fab.attributes.contains(
                    Prefab.Attribute.HAS_EXIT)) {
                fab.warnings.add("No way to exit");
            }
            break;

        case AIRLOCK:
        case TRANSITION:
            // DISCONNECTED connections are not counted here, so with one entrance, one exit and no
            // links, any number of them passes.
            if (exits != 1 || entrances != 1 || links != 0) {
                fab.warnings.add("Airlocks and Transitions must have one entrance and one exit");
            }
            break;

        case FRAME:
            // Every connection must be a LINK, since the link count has to equal the total.
            if (links != connCount) {
                fab.warnings.add("Only link connections can appear in frames.");
            }
            break;

        case HALL:
            // do extra check for hallways
            int width = fab.connections.get(0).width;
            for (int ii = 1; ii < connCount; ii++) {
                if (width != fab.connections.get(ii).width) {
                    fab.warnings.add("Can't yet cope with multi-width hallways");
                    return;
                }
            }
            break;
        }
    }

    /** Prefab attribute/entry mappings. */
    protected static final Map<String, Prefab.Attribute> ATTRIBUTES = ImmutableMap.
        <String, Prefab.Attribute>builder()
        .put("Dynamic/Elevator/Start Platform", Prefab.Attribute.HAS_ENTRANCE)
        .put("Dynamic/Elevator/Next Floor",     Prefab.Attribute.HAS_EXIT)
        .put("Dynamic/Lift Objects/Gold Key",   Prefab.Attribute.HAS_GOLD_KEY)
        .put("Dynamic/Lift Objects/Gold Key (WhiteSpace)", Prefab.Attribute.HAS_GOLD_KEY)
        .put("Dynamic/Door/Iron Gate/Gold 3",   Prefab.Attribute.HAS_GOLD_DOOR)
        .put("Dynamic/Door/Iron Gate/Gold 5",   Prefab.Attribute.HAS_GOLD_DOOR)
        .put("Dynamic/Door/WhiteSpace/Gold 3",  Prefab.Attribute.HAS_GOLD_DOOR)
        .put("Dynamic/Door/Iron Gate/Energy 3", Prefab.Attribute.HAS_ENERGY_DOOR)
        .put("Dynamic/Door/Iron Gate/Energy 5", Prefab.Attribute.HAS_ENERGY_DOOR)
        .put("Dynamic/Door/Iron Gate/Monster 3",Prefab.Attribute.BATTLE_EVENT)
        .put("Dynamic/Door/Iron Gate/Monster 5",Prefab.Attribute.BATTLE_EVENT)
        .build();

    /** A list of trigger entries that need special parsing. */
    protected static final Set<String> TRIGGERS = ImmutableSet.of(
            "Trigger/Master Signal Trigger", "Trigger/Start Up Trigger");

    /** The prefix used for connection markers. */
    protected static final String CONNECTOR_PREFIX = "000_Connectors/";

    /** Entry prefixes to help detect some attributes. */
    protected static final String TREASURE_PREFIX = "Dynamic/Block/Treasure/";
    /**
     * These prefixes are matched with startsWith in the order treasure, trap, monster, mineral.
     * Only the treasure and monster ones change counts; the trap and mineral ones add attributes.
     */
    protected static final String TRAP_PREFIX = "Traps and Hazards/";
    protected static final String MONSTER_PREFIX = "Character/Monster/";
    protected static final String MINERAL_PREFIX = "Dynamic/Block/Mineral/";

    /** The suffix that indicates that an entry is just a subset of an actual monster. */
    protected static final String SUBSET_SUFFIX = "Subset Spawn";

}
