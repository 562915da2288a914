package com.garrotia.projectx.dungeon.server.random;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.Map;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import com.garrotia.config.ConfigManager;

import com.garrotia.projectx.dungeon.config.Rarity;

import com.garrotia.projectx.dungeon.tools.PrefabReader;

/**
 * The prefabs from which random levels are built, read from the prefab scenes: one set (fabset)
 * per subdirectory of the prefab directory.
 */
public class Prefabs
{
    /**
     * The prefabs of one set, indexed for the generators by the keys of their connections
     * (see {@link Prefab.Connection#getKey}). Disabled prefabs and those not enabled on this
     * server are left out of the indices.
     */
    public static class Fabset
    {
        /** The rooms with an entrance. */
        public final List<Prefab> entrances = Lists.newArrayList();

        /** The rooms with an exit, the rooms with one link (dead ends), the other rooms and the
         * airlocks and transitions: by the key of each of their links. */
        public final ListMultimap<Integer, Prefab> exits = ArrayListMultimap.create(),
            deadEnds = ArrayListMultimap.create(), rooms = ArrayListMultimap.create(),
            airlocks = ArrayListMultimap.create(), transitions = ArrayListMultimap.create();

        /** The level hallways, by the keys of all their links together. */
        public final ListMultimap<Integer, Prefab> hallways = ArrayListMultimap.create();

        /** The ramps (hallways between elevations), by the key of their lower link. */
        public final ListMultimap<Integer, Prefab> ramps = ArrayListMultimap.create();

        public Fabset (List<Prefab> prefabs)
        {
            // Keeps every prefab, disabled ones included, so allFabs returns the whole set while
            // the indices hold only the usable ones.
            _prefabs = prefabs;
            for (Prefab fab : prefabs) {
                // Null servers counts as enabled on every server.
                if (fab.rarity != Rarity.DISABLED &&
                        (fab.servers == null || fab.servers.isEnabled())) {
                    index(fab);
                }
            }
        }

        /**
         * Returns all the prefabs of the set.
         */
        public Iterable<Prefab> allFabs ()
        {
            return _prefabs;
        }

        protected void index (Prefab fab)
        {
            // Only LINK connections are indexed. Other connection kinds play no part in the keys
            // or in the dead-end count.
            List<Prefab.Connection> links = Lists.newArrayList(
                Iterables.filter(fab.connections, Prefab.Connection.Type.LINK));
            // A hall whose links all share one height goes in hallways, under the OR of all its
            // link keys: keys 1 and 4 give 5. Otherwise it goes in ramps, under the key of its
            // lowest link.
            if (fab.type == Prefab.Type.HALL) {
                Prefab.Connection lowest = null;
                boolean level = true;
                int key = 0;
                for (Prefab.Connection link : links) {
                    key |= link.getKey();
                    // Level stays true only while every link shares the height of the first one
                    // found.
                    if (lowest != null && link.location.z != lowest.location.z) {
                        level = false;
                    }
                    // On a tie for lowest, the first link found is kept.
                    if (lowest == null || link.location.z < lowest.location.z) {
                        lowest = link;
                    }
                }
                if (level) {
                    hallways.put(key, fab);
                } else {
                    // Lowest is never null here, because a hall that is not level has at least two
                    // links. A hall with no links is level and is filed under key 0.
                    ramps.put(lowest.getKey(), fab);
                }
                return;
            }
            ListMultimap<Integer, Prefab> index;
            // The order of these tests decides where a prefab goes. A prefab with an entrance goes
            // only to entrances, unkeyed, even if it also has an exit. An airlock or transition
            // with an exit goes to exits.
            if (Prefab.Attribute.HAS_ENTRANCE.apply(fab)) {
                entrances.add(fab);
                return;
            } else if (Prefab.Attribute.HAS_EXIT.apply(fab)) {
                index = exits;
            } else if (fab.type == Prefab.Type.AIRLOCK) {
                index = airlocks;
            } else if (fab.type == Prefab.Type.TRANSITION) {
                index = transitions;
            } else if (fab.type == Prefab.Type.ROOM) {
                // A room with exactly one link is a dead end. A room with no links selects rooms
                // but gets no entry.
                index = (links.size() == 1) ? deadEnds : rooms;
            } else {
                // Prefabs of any other type are indexed nowhere, though allFabs still returns
                // them.
                return;
            }
            // The prefab is put once per link, so two links with the same key list it twice under
            // that key.
            for (Prefab.Connection link : links) {
                index.put(link.getKey(), fab);
            }
        }

        protected List<Prefab> _prefabs;
    }

    /** All the sets of prefabs. */
    public static class GlobalInfo
    {
        /** The sets, by name. */
        public final Map<String, Fabset> fabsets;

        public GlobalInfo (Map<String, Fabset> fabsets)
        {
            this.fabsets = fabsets;
        }
    }

    /**
     * Reads the sets of prefabs under the given directory (none if it does not exist): the
     * prefabs of each set are those of the scene (.dat) files anywhere under its subdirectory.
     */
    public static GlobalInfo read (File prefabDir, ConfigManager cfgmgr)
    {
        ImmutableMap.Builder<String, Fabset> fabsets = ImmutableMap.builder();
        // listFiles returns null when the directory is missing or cannot be read. That gives an
        // empty set of fabsets, not an error.
        File[] dirs = prefabDir.listFiles(DIRS);
        if (dirs != null) {
            for (File dir : dirs) {
                List<Prefab> prefabs = Lists.newArrayList();
                addPrefabs(prefabDir, dir, cfgmgr, prefabs);
                // The set takes its subdirectory's name, and its prefabs are frozen into an
                // immutable list.
                fabsets.put(dir.getName(), new Fabset(ImmutableList.copyOf(prefabs)));
            }
        }
        return new GlobalInfo(fabsets.build());
    }

    protected static void addPrefabs (
        File prefabDir, File dir, ConfigManager cfgmgr, List<Prefab> prefabs)
    {
        // A subdirectory that cannot be listed adds nothing.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addPrefabs(prefabDir, file, cfgmgr, prefabs);
            } else if (file.getName().endsWith(".dat")) {
                // The reader always gets the top prefab directory, not the subdirectory the file
                // was found in.
                prefabs.addAll(PrefabReader.read(prefabDir, file, cfgmgr));
            }
        }
    }

    /** Accepts directories. */
    protected static final FileFilter DIRS = new FileFilter() {
        public boolean accept (File file) {
            return file.isDirectory();
        }
    };
}
