package com.garrotia.projectx.dungeon.server.random;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;
import com.samskivert.util.Randoms;
import com.garrotia.export.Exportable;
import com.garrotia.math.Box;
import com.garrotia.math.Vector3f;
import com.garrotia.projectx.data.EnabledServers;
import com.garrotia.projectx.dungeon.config.PrefabMissionTag;
import com.garrotia.projectx.dungeon.config.Rarity;

import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Represents one of the prefabricated dungeon nodes used to construct a random dungeon.
 */
public class Prefab
    implements Exportable
{
    /**
     * Identifies a single connection on the perimeter of a prefab node.
     */
    public static class Connection
        implements Exportable
    {
        /** Defines the way in which each connection is used. */
        public static enum Type
            implements Predicate<Connection>
        {
            /** A link to another prefab node. */
            LINK,

            /** An entrance to the dungeon. */
            ENTRANCE,

            /** An exit from the dungeon. */
            EXIT,

            /** A branch point. */
            BRANCH,

            /** A disconnected point. */
            DISCONNECTED;

            // documentation inherited from interface Predicate
            public boolean apply (Connection conn)
            {
                // Identity comparison is enough because enum constants are singletons, and a
                // connection with a null type matches no constant.
                return (conn.type == this);
            }
        }

        /** The use of this connection. */
        public Type type;

        /** The location of the center of the connection. */
        public Vector3f location;

        /** The numeric orientation of the connection. */
        public byte orientation;

        /** The width of the connection. */
        public byte width;

        /**
         * Returns the compact, hashable key for this connection.
         */
        public final int getKey ()
        {
            // Shifts the width left by eight bits per orientation step, so orientation 0..3 places
            // it in byte 0..3 of the int. Example: width 4 at orientation 2 gives 4 << 16 =
            // 262144. Only widths under 256 keep the bytes from overlapping.
            return width << (orientation << 3);
        }

        /**
         * Returns the key of this connection turned by the given number of quarter turns
         * (2 gives the key of a connection facing this one).
         */
        public final int getRotatedKey (int quarters)
        {
            return getKey(width, (orientation + quarters) & 3);
        }

        /**
         * Returns the key of a connection of the given width and orientation.
         */
        public static int getKey (int width, int orientation)
        {
            return width << (orientation << 3);
        }

        @Override // documentation inherited
        public String toString ()
        {
            // Orientation must be 0..3 to index "SENW", or charAt throws. Widths under 10 print as
            // digits, and larger widths print as the character with that code.
            return String.valueOf("SENW".charAt(orientation)) +
                (width < 10 ? String.valueOf(width) : String.valueOf((char)width));
        }

        @Override public int hashCode ()
        {
            // Hashes the same four fields that equals compares, so equal connections hash alike.
            return Arrays.hashCode(new Object[] { type, location, orientation, width });
        }

        @Override public boolean equals (Object other)
        {
            if (!(other instanceof Connection)) {
                return false;
            }
            Connection conn = (Connection)other;
            // A null location throws here when another Connection is compared.
            return type == conn.type && location.equals(conn.location) &&
                orientation == conn.orientation && width == conn.width;
        }

        static {
            // key function instance, created but not kept
            new Function<Connection, Integer>() {
                public Integer apply (Connection conn) {
                    return conn.getKey();
                }
            };
        }
    }

    /**
     * Defines the type of node represented by the prefab.
     */
    public static enum Type
        implements Predicate<Prefab>
    {
        ENVIRONMENT,

        MUSIC,

        /** A room. */
        ROOM,

        /** A hallway. */
        HALL,

        /** A transition node. */
        TRANSITION,

        /** An airlock node. */
        AIRLOCK,

        /** A frame node. */
        FRAME,

        /** A void node. */
        VOID,

        /** An arena. */
        ARENA,
        
        /** A barrack. */
        BARRACK,
        
        GUILDHALL_GLOBAL,
        
        /** An island. */
        ISLAND,
        
        /** An overlay. */
        OVERLAY;

        // documentation inherited from interface Predicate
        public boolean apply (Prefab prefab)
        {
            // Identity comparison of the prefab's own type, and a null type never matches.
            return (prefab.type == this);
        }
    }

    /**
     * Defines the attributes of a piece.
     */
    public static enum Attribute
        implements Predicate<Prefab>
    {
        /** At least one entrance. */
        HAS_ENTRANCE,

        /** At least one exit. */
        HAS_EXIT,

        /** Has a gold key. */
        HAS_GOLD_KEY,

        /** Has a gold door. */
        HAS_GOLD_DOOR,

        /** Has an energy door. */
        HAS_ENERGY_DOOR,

        /** Has a battle event. */
        BATTLE_EVENT,

        /** A trivial piece. */
        TRIVIAL,

        /** Has traps. */
        HAS_TRAPS,

        /** Has minerals. */
        HAS_MINERALS,

        /** Never used as a transition. */
        NO_TRANSITION,

        PVP_TEAM_ONLY,

        PVP_LARGE_GAME_ONLY,

        TORTODRONE_GLYPHS;

        // documentation inherited from interface Predicate
        public boolean apply (Prefab prefab)
        {
            // Throws if attributes is null, so every prefab tested must have a set, even an empty
            // one.
            return prefab.attributes.contains(this);
        }
    }

    /** The name of the file containing this prefab. */
    public String filename;

    /** The layer into which this prefab is organized. */
    public int layer;

    /** The name of the prefab layer into which this prefab is organized. */
    public String layerName;

    /** The type of this prefab. */
    public Type type;

    /** The range of depths in which this prefab may be used. */
    public byte minDepth, maxDepth;

    /** The bounds of this prefab. */
    public Box bounds;

    /** The servers on which this prefab is used. */
    public EnabledServers servers;
    
    /** The name of the event that can take place in this piece */
    public String event;

    /** The attributes of this prefab. */
    public Set<Attribute> attributes;

    /** The rarity of this prefab. */
    public Rarity rarity;

    /** The tags of this prefab. */
    public Multiset<String> tags;

    /** The exclusive tags of this prefab. */
    public Set<String> exclusiveTags;

    /** The list of connections on this prefab's perimeter. */
    public List<Connection> connections;

    /** The number of treasures contained in this prefab. */
    public int treasureCount;

    /** The number of monsters contained in this prefab. */
    public int monsterCount;

    /** The mission tag for this prefab. */
    public PrefabMissionTag missionTag;

    /** Warnings about this prefab. */
    public List<String> warnings;

    /**
     * Creates the prefab for one layer of the scene in the named file (relative to the prefab
     * directory), with no bounds, tags, attributes or connections yet and usable at any depth.
     * Its type is named by the file's directory: "stone/room/big.dat" is a room; a directory that
     * names no type gives a room.
     */
    public static Prefab create (String filename, int layer, String layerName)
    {
        Prefab fab = new Prefab();
        fab.filename = filename;
        fab.layer = layer;
        fab.layerName = layerName;
        File dir = new File(filename).getParentFile();
        fab.type = Type.ROOM;
        for (Type type : Type.values()) {
            if (dir != null && type.name().equalsIgnoreCase(dir.getName())) {
                fab.type = type;
            }
        }
        fab.maxDepth = Byte.MAX_VALUE;
        fab.bounds = Box.ZERO;
        fab.attributes = EnumSet.noneOf(Attribute.class);
        fab.tags = HashMultiset.create();
        fab.exclusiveTags = Sets.newHashSet();
        fab.connections = Lists.newArrayList();
        fab.warnings = Lists.newArrayList();
        return fab;
    }

    @Override // documentation inherited
    public String toString ()
    {
        return filename + ":" + layer;
    }

    @Override // documentation inherited
    public int hashCode ()
    {
        // Prefab identity is the filename plus the layer, matching equals. Other fields such as
        // type or bounds do not affect hashing or equality.
        return layer * 31 + filename.hashCode();
    }

    @Override // documentation inherited
    public boolean equals (Object other)
    {
        if (!(other instanceof Prefab)) {
            return false;
        }
        Prefab prefab = (Prefab)other;
        // A null filename throws here and in hashCode.
        return layer == prefab.layer && filename.equals(prefab.filename);
    }

    static {
        // rarity weigher and filename function instances, created but not kept
        new Randoms.a_2() {
            public final double am (Object o) {
                // Throws if rarity is null or the object is not a Prefab.
                return ((Prefab)o).rarity.getWeight();
            }
        };

        new Function<Prefab, String>() {
            public String apply (Prefab prefab) {
                return prefab.filename;
            }
        };
    }
}
