package com.garrotia.projectx.dungeon.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.samskivert.util.RandomUtil;
import com.samskivert.util.Randoms;
import com.samskivert.util.Tuple;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ConfigReferenceSet;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.math.FloatMath;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.craft.config.IngredientConfig;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.LevelSceneConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.VariantTableConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.util.DeepObject;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Configures a table of weighted spawns.
 */
public class SpawnTableConfig extends ParameterizedConfig
    implements DungeonCodes
{
    /**
     * The base implementation.
     */
    @EditorTypes({
        Original.class, Prefab.class, Typed.class, Derived.class })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        /**
         * Adds any configs referenced by this table.
         */
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
        }

        /**
         * Returns a set of preloadables used by the implementation.
         */
        public abstract void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads);

        /**
         * Returns a set of actors resulting from descending the table.
         */
        public abstract void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target);

        /**
         * Returns the top level implementation of the table that has no luck-contigent entries.
         */
        public abstract Implementation getTopLevel (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc);

        /**
         * Return the set of spawn types for this table.
         */
        public abstract String[] getSpawnTypes (ConfigManager cfgmgr);

        /**
         * Retrieve the spawn table config to use for a given depth/levelscene.
         */
        public abstract ConfigReference<SpawnTableConfig>
            getSpawnTableConfig(ConfigManager cfgmgr, int depth, LevelSceneConfig lsc);
    }

    /**
     * The original implementation, stored directly in this config.
     */
    public static class Original extends Implementation
    {
        /** Whether or not this is a top level table. */
        @Editable
        public boolean topLevel = false;

        /** The root entry. */
        @Editable
        public Entry root = new ActorEntry();

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            root.getPreloads(cfgmgr, preloads);
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            root.getActors(cfgmgr, luck, depth, lsc, results, target);
        }

        @Override // documentation inherited
        public Implementation getTopLevel (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc)
        {
            // A table flagged topLevel stops the search here, even if deeper entries would give a
            // top level.
            if (topLevel) {
                return this;
            }

            return root.getTopLevel(cfgmgr, luck, depth, lsc);
        }

        @Override // documentation inherited
        public String[] getSpawnTypes (ConfigManager cfgmgr)
        {
            return NO_SPAWN_TYPES;
        }

        @Override // documentation inherited
        public ConfigReference<SpawnTableConfig>
            getSpawnTableConfig(ConfigManager cfgmgr, int depth, LevelSceneConfig lsc)
        {
            return root.getSpawnTableConfig(cfgmgr, depth, lsc);
        }
    }

    /**
     * An implementation whose root is a spawn type list.
     */
    public static class Prefab extends Implementation
    {
        /** The editor group/type key. */
        @Editable
        public String group = "";

        /** The root entry. */
        @Editable
        public SpawnTypeListEntry root = new SpawnTypeListEntry();

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            root.getPreloads(cfgmgr, preloads);
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            root.getActors(cfgmgr, luck, depth, lsc, results, target);
        }

        @Override // documentation inherited
        public Implementation getTopLevel (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc)
        {
            return root.getTopLevel(cfgmgr, luck, depth, lsc);
        }

        @Override // documentation inherited
        public String[] getSpawnTypes (ConfigManager cfgmgr)
        {
            return NO_SPAWN_TYPES;
        }

        @Override // documentation inherited
        public ConfigReference<SpawnTableConfig>
            getSpawnTableConfig(ConfigManager cfgmgr, int depth, LevelSceneConfig lsc)
        {
            return root.getSpawnTableConfig(cfgmgr, depth, lsc);
        }
    }

    /**
     * An original implementation tagged with spawn types.
     */
    public static class Typed extends Original
    {
        /** The spawn type keys. */
        @Editable
        public String[] spawnTypes = new String[0];

        @Override // documentation inherited
        public String[] getSpawnTypes (ConfigManager cfgmgr)
        {
            return spawnTypes;
        }
    }

    /**
     * An entry in the table.
     */
    @EditorTypes({
        ActorEntry.class, ItemEntry.class, VariantItemEntry.class, TableEntry.class,
        CompoundEntry.class, OptionalEntry.class, RandomEntry.class, DepthListEntry.class,
        ValueDepthListEntry.class, SpawnTypeListEntry.class, ItemRarityListEntry.class,
        RecipeIngredientRarityListEntry.class, RecipesIngredientRarityListEntry.class,
        OrderedEntry.class, FirstResultEntry.class, SimpleRandomEntry.class })
    public static abstract class Entry extends DeepObject
        implements Exportable
    {
        /**
         * Returns a set of preloadables used by the entry.
         */
        public abstract void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads);

        /**
         * Returns a set of actors resulting from descending the table.
         */
        public abstract void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target);

        /**
         * Returns the top level implementation of the table that has no luck-contigent entries.
         */
        public Implementation getTopLevel (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc)
        {
            // The default is null, which leaves the search to the calling entry or table.
            return null;
        }

        /**
         * Retrieve the spawn table config to use for a given depth/levelscene.
         *
         * Default method returns null.
         */
        public ConfigReference<SpawnTableConfig>
            getSpawnTableConfig(ConfigManager cfgmgr, int depth, LevelSceneConfig lsc)
        {
            return null;
        }
    }

    /**
     * Spawns an actor.
     */
    public static class ActorEntry extends Entry
    {
        /** The actor to spawn. */
        @Editable(nullable=true)
        public ConfigReference<ActorConfig> actor;

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // if the actor has already been referenced, skip it from us
            if (!preloads.add(new Preloadable.Config(ActorConfig.class, actor))) {
                return;
            }
            ActorConfig config = cfgmgr.getConfig(ActorConfig.class, actor);
            ActorConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            if (original != null) {
                original.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            if (actor != null) {
                results.add(actor);
            }
        }
    }

    /** Contains a reference to an item. */
    public static class ItemEntry extends Entry
    {
        /** The reference to the item that can be dropped. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> item;

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // if the item has already been referenced, skip it from us
            if (!preloads.add(new Preloadable.Config(ItemConfig.class, item))) {
                return;
            }
            ItemConfig config = cfgmgr.getConfig(ItemConfig.class, item);
            ItemConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            if (original != null) {
                original.getPreloads(cfgmgr, preloads);
            }
        }

        @Override
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            ItemConfig config = cfgmgr.getConfig(ItemConfig.class, item);
            ItemConfig.Original original =
                (config == null) ? null : config.getOriginal(cfgmgr);
            if (original != null) {
                // The drop actor is built from the item's own config rather than from this
                // reference directly.
                results.add(original.getDropConfig(new Item(item)));
            }
        }
    }

    /** Contains a reference to an item. */
    public static class VariantItemEntry extends ItemEntry
    {
        /** The variant table that the ItemConfig should spawn from. */
        @Editable(nullable=true)
        public ConfigReference<VariantTableConfig> variantTable;

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            ConfigReference<ItemConfig> ref = new ConfigReference<ItemConfig>();
            item.copy(ref);
            // The copied reference carries the variant table as an argument, so the base item
            // reference is not changed.
            ref.getArguments().put("_setVariantTable", variantTable);
            ItemConfig config = cfgmgr.getConfig(ItemConfig.class, ref);
            ItemConfig.Original original =
                (config == null) ? null : config.getOriginal(cfgmgr);
            if (original != null) {
                LevelItem levelItem = new LevelItem(ref);
                results.add(original.getDropConfig(levelItem));
            }
        }
    }

    /**
     * Spawns the contents of another table.
     */
    public static class TableEntry extends Entry
    {
        /** The table to spawn. */
        @Editable(nullable=true)
        public ConfigReference<SpawnTableConfig> spawnTable;

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // if the table has already been referenced, skip it from us
            if (!preloads.add(new Preloadable.Config(SpawnTableConfig.class, spawnTable))) {
                return;
            }
            SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, spawnTable);
            if (config != null) {
                config.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, spawnTable);
            if (config != null) {
                config.getActors(cfgmgr, luck, depth, lsc, results, target);
            }
        }

        @Override // documentation inherited
        public Implementation getTopLevel (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc)
        {
            SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, spawnTable);
            if (config != null) {
                return config.getTopLevel(cfgmgr, luck, depth, lsc);
            }
            return null;
        }

        @Override // documentation inherited
        public ConfigReference<SpawnTableConfig>
            getSpawnTableConfig(ConfigManager cfgmgr, int depth, LevelSceneConfig lsc)
        {
            return spawnTable;
        }
    }

    /**
     * Spawns the contents of multiple entries.
     */
    public static class CompoundEntry extends Entry
    {
        /** The child entries. */
        @Editable
        public Entry[] entries = new Entry[0];

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            for (Entry entry : entries) {
                entry.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            for (Entry entry : entries) {
                entry.getActors(cfgmgr, luck, depth, lsc, results, target);
            }
        }

        @Override // documentation inherited
        public Implementation getTopLevel (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc)
        {
            for (Entry entry : entries) {
                Implementation impl = entry.getTopLevel(cfgmgr, luck, depth, lsc);
                if (impl != null) {
                    return impl;
                }
            }

            return null;
        }
    }

    /**
     * Optionally spawns one entry, based on a probability and a luck factor. A negative luck
     * always spawns the entry.
     *
     * If implementation.getTopLevel is called on the implementation of this entry, and the
     * entry's probability is not met, null will be returned.
     */
    public static class OptionalEntry extends Entry
    {
        /** The probability that the entry will be spawned (at zero luck). */
        @Editable(min=0, max=1, step=0.01, hgroup="p")
        public float probability = 0.5f;

        /** The inverse exponential factor applied to the probability. */
        @Editable(step=0.01, hgroup="p")
        public float luckFactor = 0.0f;

        /** The entry. */
        @Editable
        public Entry entry = new ActorEntry();

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            entry.getPreloads(cfgmgr, preloads);
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            // Negative luck skips the roll entirely and always spawns the child.
            if (luck < 0) {
                entry.getActors(cfgmgr, luck, depth, lsc, results, target);
                return;
            }

            // The exponent e^(-luck·luckFactor) shrinks as luck grows, and probability^exp then
            // moves toward 1. Example: p 0.5, luck 1, factor ln2 gives exp 0.5 and a chance of
            // about 0.707. With luck 0 or factor 0 the raw probability applies.
            float exp = FloatMath.exp(-luck * luckFactor);
            if (FloatMath.random() < FloatMath.pow(probability, exp)) {
                entry.getActors(cfgmgr, luck, depth, lsc, results, target);
            }
        }

        @Override // documentation inherited
        public Implementation getTopLevel (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc)
        {
            if (luck < 0) {
                return entry.getTopLevel(cfgmgr, luck, depth, lsc);
            }

            float exp = FloatMath.exp(-luck * luckFactor);
            if (FloatMath.random() < FloatMath.pow(probability, exp)) {
                return entry.getTopLevel(cfgmgr, luck, depth, lsc);
            }
            return null;
        }
    }

    /**
     * Spawns one entry, chosen at random from a weighted list.
     */
    public static class RandomEntry extends Entry
    {
        /** The weighted entries. */
        @Editable
        public WeightedEntry[] entries = new WeightedEntry[0];

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            for (WeightedEntry wentry : entries) {
                wentry.entry.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            // Negative luck spawns every weighted child instead of a single weighted pick.
            if (luck < 0) {
                for (WeightedEntry wentry : entries) {
                    wentry.entry.getActors(cfgmgr, luck, depth, lsc, results, target);
                }
                return;
            }

            Entry entry = getEntry(luck);
            if (entry != null) {
                entry.getActors(cfgmgr, luck, depth, lsc, results, target);
            }
        }

        @Override // documentation inherited
        public Implementation getTopLevel (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc)
        {
            // Negative luck returns the first child that yields a top level, in array order.
            if (luck < 0) {
                for (WeightedEntry wentry : entries) {
                    Implementation impl = wentry.entry.getTopLevel(cfgmgr, luck, depth, lsc);
                    if (impl != null) {
                        return impl;
                    }
                }
            } else {
                Entry entry = getEntry(luck);
                if (entry != null) {
                    return entry.getTopLevel(cfgmgr, luck, depth, lsc);
                }
            }

            return null;
        }

        @Override // documentation inherited
        public ConfigReference<SpawnTableConfig>
            getSpawnTableConfig(ConfigManager cfgmgr, int depth, LevelSceneConfig lsc)
        {
            // Uses luck 0, so weights are the plain configured weights. The choice is random, so
            // repeated calls can return different tables.
            Entry entry = getEntry(0);
            return (entry == null) ? null : entry.getSpawnTableConfig(cfgmgr, depth, lsc);
        }

        /**
         * Get the entry from this entry's list to go with.
         */
        protected Entry getEntry (float luck)
        {
            float[] weights = new float[entries.length];
            for (int ii=0; ii < entries.length; ii++) {
                weights[ii] = entries[ii].getAdjustedWeight(luck);
            }

            // get the entry
            int idx = RandomUtil.getWeightedIndex(weights);
            // getWeightedIndex gives a negative index when no weight is positive, including for an
            // empty list. In that case no entry is chosen.
            if (idx >= 0) {
                return entries[idx].entry;
            }

            return null;
        }
    }

    /**
     * Spawns the contents of the first child entry that spawns anything.
     */
    public static class FirstResultEntry extends CompoundEntry
    {
        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            int size = results.size();
            for (Entry entry : entries) {
                entry.getActors(cfgmgr, luck, depth, lsc, results, target);
                if (results.size() > size) {
                    return;
                }
            }
        }
    }

    /**
     * Spawns one entry chosen at random, each as likely as the others (a random entry whose
     * weights are all equal, as the exporter writes one).
     */
    public static class SimpleRandomEntry extends Entry
    {
        /** The entries. */
        @Editable
        public Entry[] entries = new Entry[0];

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            for (Entry entry : entries) {
                entry.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            // As with RandomEntry, negative luck spawns every entry.
            if (luck < 0) {
                for (Entry entry : entries) {
                    entry.getActors(cfgmgr, luck, depth, lsc, results, target);
                }
                return;
            }
            Entry entry = getEntry();
            if (entry != null) {
                entry.getActors(cfgmgr, luck, depth, lsc, results, target);
            }
        }

        @Override // documentation inherited
        public Implementation getTopLevel (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc)
        {
            if (luck < 0) {
                for (Entry entry : entries) {
                    Implementation impl = entry.getTopLevel(cfgmgr, luck, depth, lsc);
                    if (impl != null) {
                        return impl;
                    }
                }
                return null;
            }
            Entry entry = getEntry();
            return (entry == null) ? null : entry.getTopLevel(cfgmgr, luck, depth, lsc);
        }

        /**
         * Picks one of the entries, or null when there are none.
         */
        protected Entry getEntry ()
        {
            return (entries.length == 0) ? null : entries[RandomUtil.getInt(entries.length)];
        }
    }

    /**
     * A weighted entry.
     */
    public static class WeightedEntry extends DeepObject
        implements Exportable
    {
        /** The weight of the entry. */
        @Editable(min=0, step=0.01, hgroup="w")
        public float weight = 1f;

        /** The exponential factor applied to the weight. */
        @Editable(step=0.01, hgroup="w")
        public float luckFactor = 0f;

        /** The tag of the drop modifiers that adjust this entry's weight; empty for none. */
        @Editable(hgroup="w")
        public String dropModifierTag = "";

        /** The entry. */
        @Editable
        public Entry entry = new ActorEntry();

        /**
         * Return the weight, adjusted by the luck factor.
         */
        public float getAdjustedWeight (float luck)
        {
            // Weight grows exponentially with luck. Example: weight 2, luckFactor 0.5, luck 2
            // gives 2·e ≈ 5.44. A negative luckFactor lowers the weight as luck rises.
            return weight * FloatMath.exp(luck * luckFactor);
        }
    }

    /**
     * Base class for entries that modify depth with an offset.
     */
    public static abstract class OffsetEntry extends Entry
    {
        /** The amount to offset each actor's depth by. */
        @Editable
        public int offset = 0;

        /**
         * Get actors with their depths offset.
         *
         * @param entry the child entry from which to retrieve actors
         */
        public void getOffsetActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target, Entry entry)
        {
            if (entry == null) {
                return;
            }

            if (offset != 0) {
                // Children are collected into a separate list so the offset tag is added only to
                // references from this entry. References that already carry a __depth_offset from
                // a deeper entry keep the inner value.
                List<ConfigReference<ActorConfig>> oresults = Lists.newArrayList();
                entry.getActors(cfgmgr, luck, depth, lsc, oresults, target);
                for (ConfigReference<ActorConfig> ref : oresults) {
                    // The tag is added to a copy of each returned reference.
                    ConfigReference<ActorConfig> cref = new ConfigReference<ActorConfig>();
                    ref.copy(cref);
                    if (!cref.getArguments().containsKey("__depth_offset")) {
                        cref.getArguments().put("__depth_offset", offset);
                    }
                    results.add(cref);
                }

            } else {
                entry.getActors(cfgmgr, luck, depth, lsc, results, target);
            }
        }

        /**
         * Order by offsetting the depth.
         */
        protected int offsetDepth (int depth)
        {
            // Offset depth is clamped at 0, so a negative offset never yields a negative depth.
            return Math.max(depth + offset, 0);
        }
    }


    /**
     * Spawns one entry, based on how close the depth is to the specified depths. Depth inbetween
     * levels will have a logistical curve for the probability to select an entry at that depth.
     */
    public static class DepthListEntry extends OffsetEntry
    {
        /** The bottom limit. */
        @Editable(min=0, max=1, step=0.01, hgroup="l")
        public float bottomLimit = 0.75f;

        /** The top limit. */
        @Editable(min=0, max=1, step=0.01, hgroup="l")
        public float topLimit = 0.75f;

        /** The entries. */
        @Editable
        public DepthEntry[] entries = new DepthEntry[0];

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            for (DepthEntry dentry : entries) {
                dentry.entry.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            getOffsetActors(cfgmgr, luck, depth, lsc, results, target, getEntry(depth));
        }

        @Override // documentation inherited
        public Implementation getTopLevel (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc)
        {
            Entry entry = getEntry(depth);
            return (entry == null) ? null : entry.getTopLevel(cfgmgr, luck, depth, lsc);
        }

        @Override // documentation inherited
        public ConfigReference<SpawnTableConfig>
            getSpawnTableConfig(ConfigManager cfgmgr, int depth, LevelSceneConfig lsc)
        {
            Entry entry = getEntry(depth);
            return (entry == null) ? null : entry.getSpawnTableConfig(cfgmgr, depth, lsc);
        }

        /**
         * Get the entry for the level.
         */
        public Entry getEntry (int depth)
        {
            // When the two limits sum below 0.5 the top limit is raised to 0.5 - bottomLimit, so
            // together they cover at least half an interval. Example: bottom 0.1, top 0.2 gives
            // realTop 0.4.
            float realTop = topLimit + bottomLimit < 0.5f ? 0.5f - bottomLimit : topLimit;

            // get the depth top and bottom depths for each entry
            depth = offsetDepth(depth);
            // Each pass writes min and max back into the shared DepthEntry objects, so the ranges
            // are recomputed on every call and depend on the depth passed in.
            for (int ii=0; ii < entries.length; ii++) {
                // without limits, simply pick the entry whose depth range contains the depth
                if (bottomLimit == 0 && topLimit == 0) {
                    // With both limits zero, entries are read as sorted by ascending depth and the
                    // last one whose depth is at or below the requested depth wins. If the depth
                    // is below the first entry, nothing is returned.
                    if (entries[ii].depth <= depth &&
                        (ii + 1 == entries.length || entries[ii + 1].depth > depth)) {
                        return entries[ii].entry;
                    }

                    continue;
                }

                // handle bottom limit, which will take from the prior level
                if (ii - 2 >= 0) {
                    // at the endpoint, the result of the percent will equal two times the range
                    float range = (bottomLimit < 0.5f) ?
                        entries[ii - 1].depth - entries[ii].depth :
                        entries[ii - 2].depth - entries[ii - 1].depth;

                    // for bottom limits below 50%, it is basically the current level offset by
                    // the range in the opposite direction weighted by the percent times two;
                    // otherwise, the original level is weighted by the portion of depth included
                    // into the range
                    float val = (bottomLimit < 0.5f) ?
                        entries[ii].depth + bottomLimit * 2 * range :
                        entries[ii - 1].depth + (bottomLimit - 0.5f) * 2 * range;

                    // set the bottom range
                    entries[ii].min = FloatMath.ifloor(val);

                } else if (ii - 1 == 0) {
                    // at the endpoint, the result of the percent will equal two times the range
                    float range = entries[0].depth - entries[1].depth;

                    // it is basically the current level offset by the range weighted by
                    // the percent times two;
                    entries[ii].min = FloatMath.ifloor(entries[1].depth + bottomLimit * 2 * range);

                } else {
                    // The first entry has no shallower neighbour, so its rising curve starts at
                    // depth 0.
                    entries[ii].min = 0;
                }

                // handle top limit, which will take from the next level
                if (ii + 2 < entries.length) {
                    // at the endpoint, the result of the percent will equal two times the range
                    float range = (realTop < 0.5f) ?
                        entries[ii + 1].depth - entries[ii].depth :
                        entries[ii + 2].depth - entries[ii + 1].depth;

                    // for top limits below 50%, it is basically the current level offset by
                    // the range weighted by the percent times two;
                    // otherwise, the next level is weighted by the portion of depth included
                    // into the range
                    float val = (realTop < 0.5f) ?
                        entries[ii].depth + realTop * 2 * range :
                        entries[ii + 1].depth + (realTop - 0.5f) * 2 * range;

                    // set the top range
                    entries[ii].max = FloatMath.iceil(val);

                } else if (ii + 1 < entries.length) {
                    // at the endpoint, the result of the percent will equal two times the range
                    float range = entries[ii + 1].depth - entries[ii].depth;

                    // it is basically the current level offset by the range
                    // weighted by the percent times two;
                    entries[ii].max = FloatMath.iceil(entries[ii].depth + realTop * 2 * range);

                } else {
                    // the last entry extends down to the requested depth
                    entries[ii].max = Math.max(depth, entries[ii].depth);
                }
            }

            // return nothing if we are not offsetting anything
            if (bottomLimit == 0 && topLimit == 0) {
                // Reached only when both limits are zero and no entry's range held the depth, such
                // as a depth shallower than the first entry.
                return null;
            }

            // get an entry from a logistic curve
            float[] weights = new float[entries.length];
            for (int ii=0; ii < weights.length; ii++) {
                // An exact depth match gets full weight 1. Other entries may still hold weight
                // from their own curves, so a neighbour can still be picked.
                if (depth == entries[ii].depth) {
                    weights[ii] = 1;

                } else if (
                    depth >= entries[ii].min &&
                    depth < entries[ii].depth) {
                    // Rising side: the weight climbs from near 0 at min to near 1 at the entry's
                    // own depth.
                    weights[ii] = getLogistic(depth, entries[ii].min, entries[ii].depth);

                } else if (
                    depth > entries[ii].depth &&
                    depth <= entries[ii].max) {
                    // Falling side: the weight drops from near 1 at the entry's depth to near 0 at
                    // max. Depths outside min..max keep weight 0.
                    weights[ii] = 1 - getLogistic(depth, entries[ii].depth, entries[ii].max);
                }
            }

            // get the entry
            int idx = RandomUtil.getWeightedIndex(weights);
            // With every weight zero, getWeightedIndex gives -1 and no entry is chosen.
            return (idx == -1) ? null : entries[idx].entry;
        }

        /**
         * Get the probability of selecting the entry at a particular depth using a logistic curve,
         * mapping the range from min to max onto -4 to +4.
         */
        protected float getLogistic (float t, float min, float max)
        {
            // convert to a scale of -4 to 4, with 0 being our midpoint
            t = (t - min) / (max - min) * 8 - 4;

            // transform into a 0 to 1 logistic curve
            return (1 / (1 + FloatMath.pow(2.7182817f, -t)));
        }

    }

    /**
     * An entry within a DepthListEntry.
     */
    public static class DepthEntry extends DeepObject
        implements Exportable
    {
        /** The depth. */
        @Editable(min=0)
        public int depth = 0;

        /** The entry. */
        @Editable
        public Entry entry = new ActorEntry();

        /** The minimum range. */
        public int min = -1;

        /** The maximum range. */
        public int max = -1;
    }

    /**
     * Spawns entries based on a value picked for the depth. Each actor entry has a "value",
     * and the total value for a level, picked from a normal distribution within the min and max
     * values configured for its depth, is spent on the actor entries, starting with the highest.
     */
    public static class ValueDepthListEntry extends OffsetEntry
    {
        /** The % placement of the mean of the normal between the range. */
        @Editable(min=0, max=1, step=0.01, hgroup="n")
        public float mean = 0.35f;

        /** The % deviation of the normal. */
        @Editable(min=0, max=1, step=0.01, hgroup="n")
        public float dev = 0.25f;

        /** The entries, describing value weights at various depths. */
        @Editable
        public ValueDepthEntry[] entries = new ValueDepthEntry[0];

        /** The actor entries, with values bound to each one. */
        @Editable
        public ValueActorEntry[] actorEntries = new ValueActorEntry[0];

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            for (ValueActorEntry vaentry : actorEntries) {
                vaentry.entry.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            // get value for the current ranges
            int value = getValue(depth);

            // loop through and include entries for each value starting with the highest
            for (int ii = actorEntries.length - 1; ii >= 0; ii--) {
                // spend the value on this entry while it exceeds the entry's value
                if (actorEntries[ii].value > 0) {
                    // Uses a strict comparison, so value left over that exactly equals an entry's
                    // value is not spent on it. Example: value 10 and entry values 3 and 5, taken
                    // highest first: 5 is spent once (10 to 5), then 3 once (5 to 2). Entries
                    // whose value is 0 or less are skipped, which also avoids an infinite loop.
                    while (value > actorEntries[ii].value) {
                        getOffsetActors(
                            cfgmgr, luck, depth, lsc, results, target, actorEntries[ii].entry);
                        value -= actorEntries[ii].value;
                    }
                }
            }
        }

        @Override // documentation inherited
        public Implementation getTopLevel (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc)
        {
            // Value-based lists never give a top level, so the caller falls back on its own
            // implementation.
            return null;
        }

        /**
         * Get the value calculation for the level.
         */
        public int getValue (int depth)
        {
            // get the value
            int value = 0;
            depth = offsetDepth(depth);
            // Picks the deepest entry whose depth is at or below the offset depth. With none, the
            // value stays 0.
            for (int ii = entries.length - 1; ii >= 0; ii--) {
                if (entries[ii].depth > depth) {
                    continue;
                }

                // get the initial min and max values
                int min = entries[ii].minValue;
                int max = entries[ii].maxValue;

                // if we have one deeper, get the percent between the entry's depth and that one's
                // and then use that to mix in the deeper entry's values
                int ed = entries[ii].depth;
                // Between this entry and the next deeper one, the values are blended by progress.
                // Example: min 10 at depth 0, next minValue 20 at depth 10, depth 5 gives
                // 10 + 0.5·(20 - 10) = 15.
                if (ii + 1 < entries.length && depth != ed) {
                    float range = (depth - ed) / (float)(entries[ii + 1].depth - ed);
                    min = (int)(min + range * (entries[ii + 1].minValue - min));
                    max = (int)(max + range * (entries[ii + 1].maxValue - max));
                }

                // get the value as a normal
                int diff = max - min;
                // Samples a normal centred at min + mean·(max-min) with deviation dev·(max-min),
                // then clamps to [min, max]. Example: min 0, max 100, mean 0.35 gives a centre of
                // 35 and a deviation of 25.
                value = Math.round(Randoms.RAND.getNormal(diff * mean + min, diff * dev));
                value = Math.max(min, Math.min(max, value));
                break;
            }

            return value;
        }
    }

    /**
     * An entry within a ValueDepthListEntry.
     */
    public static class ValueDepthEntry extends DeepObject
        implements Exportable
    {
        /** The depth. */
        @Editable(min=0)
        public int depth = 0;

        /** The min value referenced for the entry. */
        @Editable(min=0)
        public int minValue = 0;

        /** The max value referenced for the entry. */
        @Editable(min=0)
        public int maxValue = 0;
    }

    /**
     * An entry within a ValueDepthListEntry.
     */
    public static class ValueActorEntry extends DeepObject
        implements Exportable
    {
        /** The value of the entry. */
        @Editable(min=0)
        public int value = 0;

        /** The entry. */
        @Editable
        public Entry entry = new ActorEntry();
    }

    /**
     * Spawns an entry based on the spawn types for the room. If no spawn type is known, or no
     * entry matches the spawn types, falls back on the base table.
     */
    public static class SpawnTypeListEntry extends TableEntry
    {
        /** The typed entries. */
        @Editable
        public TableEntry[] entries = new TableEntry[0];

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            super.getPreloads(cfgmgr, preloads);
            for (TableEntry sentry : entries) {
                sentry.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, getConfig(cfgmgr, lsc));
            if (config != null) {
                config.getActors(cfgmgr, luck, depth, lsc, results, target);
            }
        }

        @Override // documentation inherited
        public Implementation getTopLevel (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc)
        {
            SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, getConfig(cfgmgr, lsc));
            return (config == null) ? null : config.getTopLevel(cfgmgr, luck, depth, lsc);
        }

        @Override // documentation inherited
        public ConfigReference<SpawnTableConfig>
            getSpawnTableConfig(ConfigManager cfgmgr, int depth, LevelSceneConfig lsc)
        {
            return getConfig(cfgmgr, lsc);
        }

        /**
         * Get the config to go with.
         */
        protected ConfigReference<SpawnTableConfig> getConfig (
            ConfigManager cfgmgr, LevelSceneConfig lsc)
        {
            ConfigReference<SpawnTableConfig> ref = spawnTable;
            // Type matching runs only when the level scene has a non-empty list for its mode:
            // weights when weighted, plain types otherwise. If not, this entry's own spawnTable is
            // used.
            if (lsc != null && 
                (lsc.weighted ? (lsc.spawnTypeWeights != null && !lsc.spawnTypeWeights.isEmpty())
                              : (lsc.spawnTypes != null && !lsc.spawnTypes.isEmpty()))) {
                
                // select randomly among the best matching entries
                int max = 1;
                Set<ConfigReference<SpawnTableConfig>> possibilities = Sets.newHashSet();
                populatePossibilities(cfgmgr, possibilities, entries, lsc, max);
                // If no table qualified, pick falls back to the base spawnTable.
                ref = Randoms.RAND.pick(possibilities, ref);
            }

            return ref;
        }

        /**
         * Populate the possible spawn table entries.
         */
        protected int populatePossibilities (
            ConfigManager cfgmgr, Set<ConfigReference<SpawnTableConfig>> possibilities,
            TableEntry[] entries, LevelSceneConfig lsc, int max)
        {
            for (TableEntry entry : entries) {
                SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, entry.spawnTable);
                if (config == null) {
                    continue;
                }

                // recurse if the table has a list of entries as well
                if (config.implementation instanceof Prefab) {
                    max = populatePossibilities(cfgmgr, possibilities,
                        ((Prefab)config.implementation).root.entries, lsc, max);

                } else { // otherwise check for spawn types
                    int count = 0;
                    for (String spawnType : config.getSpawnTypes(cfgmgr)) {
                        // Ignored types add nothing to the count, even when the level scene lists
                        // them.
                        if (lsc.ignoreSpawnTypes != null && lsc.ignoreSpawnTypes.contains(spawnType)) {
                            continue;
                        }
                        // In weighted mode only types present as weight keys count, and in plain
                        // mode only listed types count.
                        if (lsc.weighted ? !lsc.spawnTypeWeights.containsKey(spawnType)
                                         : !lsc.spawnTypes.contains(spawnType)) { 
                            continue;
                        }

                        // increase the possible count by the weight or 1
                        count += (lsc.weighted ? lsc.spawnTypeWeights.get(spawnType) : 1);
                    }

                    // if the count exceeds the current max, clear any possibilities, updating the max
                    if (count > max) {
                        max = count;
                        possibilities.clear();
                    }

                    // if the count is the max, add the spawn table to select randomly from
                    if (max == count) {
                        possibilities.add(entry.spawnTable);
                    }
                }
            }

            return max;
        }
    }

    /**
     * A table entry with a spawn type.
     */
    public static class SpawnTypeEntry extends TableEntry
    {
        /** The spawn type. */
        @Editable
        public String spawnType = "";
    }


    /**
     * Spawns an entry based on the rarity allowed for the depth, picking randomly among
     * the possible rewards from a rarity. The rarity weights for the depth come from the
     * provided depth weight config. If no rarity matches, a failsafe table is spawned.
     */
    public static abstract class BaseRarityListEntry extends Entry
    {
        /** The rarity/depth weight configuration. */
        @Editable(nullable=true)
        public ConfigReference<ItemDepthWeightConfig> depthWeight;

        /** Any items that don't match a rarity can still spawn something very random in the table. */
        @Editable(nullable=true)
        public ConfigReference<SpawnTableConfig> failsafeTable;

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // if the table has already been referenced, skip it from us
            if (!preloads.add(new Preloadable.Config(SpawnTableConfig.class, failsafeTable))) {
                return;
            }
            SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, failsafeTable);
            if (config != null) {
                config.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            // get the rarity config
            ItemDepthWeightConfig config = cfgmgr.getConfig(ItemDepthWeightConfig.class, depthWeight);

            // try to pick a rarity
            if (config != null) {
                Set<Integer> rarities = Sets.newHashSet();
                List<ConfigReference<ItemConfig>> items = getItems(cfgmgr);

                List<ItemConfig.Original> originals = Lists.newArrayListWithCapacity(items.size());
                for (ConfigReference<ItemConfig> item : items) {
                    ItemConfig iconfig = cfgmgr.getConfig(ItemConfig.class, item);
                    ItemConfig.Original original = (iconfig == null) ? null : iconfig.getOriginal(cfgmgr);
                    if (original != null) {
                        rarities.add(original.rarity);
                    }
                    // Null originals are added too, so originals stays index-aligned with items
                    // for the removal pass below.
                    originals.add(original);
                }

                // based on the rarities for each entry, weight the
                // distribution before we pick an item to spawn
                int rarity = RandomUtil.getWeightedIndex(config.getWeights(cfgmgr, depth, rarities));
                if (rarity != -1) {
                    // remove any not with that rarity
                    for (int ii = items.size() - 1; ii >= 0; ii--) {
                        ItemConfig.Original original = originals.get(ii);
                        if (original == null || original.rarity != rarity) {
                            items.remove(ii);
                        }
                    }

                    // select a random item
                    if (!items.isEmpty()) {
                        ConfigReference<ItemConfig> item =
                            items.get(RandomUtil.getInt(items.size()));

                        // add the item's drop
                        ItemConfig iconfig = cfgmgr.getConfig(ItemConfig.class, item);
                        // No null check is needed here, because only items whose original was
                        // non-null and matched the rarity survive the filter.
                        ItemConfig.Original original = iconfig.getOriginal(cfgmgr);
                        results.add(original.getDropConfig(new Item(item)));

                        return;
                    }
                }
            }

            // otherwise, fall back on the failsafe table
            SpawnTableConfig fconfig = cfgmgr.getConfig(SpawnTableConfig.class, failsafeTable);
            if (fconfig != null) {
                fconfig.getActors(cfgmgr, luck, depth, lsc, results, target);
            }
        }

        /**
         * Get the items that should be included for consideration for the drops that contain
         * a rarity describable by the depth weights.
         */
        protected abstract List<ConfigReference<ItemConfig>> getItems (ConfigManager cfgmgr);
    }


    /**
     * Spawns an entry based on the rarity allowed for the depth, picking randomly among
     * a list of items of that rarity. If no rarity matches, a failsafe table is spawned.
     */
    public static class ItemRarityListEntry extends BaseRarityListEntry
    {
        /** The items that can be dropped. */
        @Editable
        public ItemConfig.ItemConfigReference[] items = new ItemConfig.ItemConfigReference[0];

        /** Additional items to include. */
        @Editable(editor="getPath", nullable=true)
        public ItemListEntry derived;

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            super.getPreloads(cfgmgr, preloads);

            // request item preloads for all items for the rarity
            for (int ii = 0; ii < items.length; ii++) {
                items[ii].getPreloads(cfgmgr, preloads);
            }
        }

        /**
         * Get the items that should be included for consideration for the drops that contain
         * a rarity describable by the depth weights.
         */
        protected List<ConfigReference<ItemConfig>> getItems (ConfigManager cfgmgr)
        {
            List<ConfigReference<ItemConfig>> refs = Lists.newArrayListWithCapacity(items.length);
            for (ItemConfig.ItemConfigReference icr : items) {
                refs.add(icr.ref);
            }
            if (derived != null) {
                // Chained derived lists are added in order, and duplicates are kept.
                derived.populate(refs);
            }

            return refs;
        }
    }

    /**
     * Represents a list of items.
     */
    public static class ItemListEntry extends DeepObject
        implements Exportable
    {
        /** The items that can be dropped. */
        @Editable
        public ItemConfig.ItemConfigReference[] items = new ItemConfig.ItemConfigReference[0];

        /** Additional items to include. */
        @Editable(editor="getPath", nullable=true)
        public ItemListEntry derived;

        public void populate (List<ConfigReference<ItemConfig>> refs)
        {
            for (ItemConfig.ItemConfigReference icr : items) {
                refs.add(icr.ref);
            }
            if (derived != null) {
                derived.populate(refs);
            }
        }
    }

    /**
     * Spawns the item of a recipe with a chance based on its rarity, or otherwise
     * an ingredient of the recipe picked by the rarity allowed for the depth, like a
     * normal rarity drop. If no rarity matches, a failsafe table is spawned.
     *
     * @see ItemRarityListEntry
     */
    public static class RecipeIngredientRarityListEntry extends BaseRarityListEntry
    {
        /** The recipe or ingredient to drop. */
        @Editable(nullable=true)
        public ConfigReference<RecipeConfig> recipe;

        /** The chance of the item dropping for its rarity, formatted 1 in # value. */
        @Editable
        public int[] itemChance = new int[0];

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            super.getPreloads(cfgmgr, preloads);

            // issue a preload request for the recipe
            if (!preloads.add(new Preloadable.Config(RecipeConfig.class, recipe))) {
                return;
            }
            RecipeConfig config = cfgmgr.getConfig(RecipeConfig.class, recipe);
            if (config != null) {
                config.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            // get the rarity/depth config
            ItemDepthWeightConfig idwc = cfgmgr.getConfig(ItemDepthWeightConfig.class, depthWeight);

            // try spawning the proper ingredient
            if (idwc != null && itemChance.length > 0) {
                RecipeConfig config = cfgmgr.getConfig(RecipeConfig.class, recipe);
                RecipeConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
                ConfigReference<ItemConfig> item =
                    (original == null) ? null : original.item;
                ItemConfig iconfig = cfgmgr.getConfig(ItemConfig.class, item);
                ItemConfig.Original ioriginal =
                    (iconfig == null) ? null : iconfig.getOriginal(cfgmgr);

                // search for a possible result by rarity and chance
                if (ioriginal != null) {
                    // Rarity indexes the chance table, and rarities past its end reuse the last
                    // value. Example: chances {2,4} with rarity 5 uses 4, a 1 in 4 chance.
                    int chance = itemChance[Math.min(itemChance.length - 1, ioriginal.rarity)];
                    if (RandomUtil.getChance(chance) && idwc.canSpawn(cfgmgr, depth, ioriginal.rarity)) {
                        results.add(ioriginal.getDropConfig(new Item(item)));
                        return;
                    }
                }
            }

            // fallback on the normal supplementary rarity chance
            super.getActors(cfgmgr, luck, depth, lsc, results, target);
        }

        @Override // documentation inherited
        protected List<ConfigReference<ItemConfig>> getItems (ConfigManager cfgmgr)
        {
            // get the ingredients of the recipe that are either a craft or a stack,
            // without duplicates
            Set<ConfigReference<ItemConfig>> refs = Sets.newHashSet();
            RecipeConfig config = cfgmgr.getConfig(RecipeConfig.class, recipe);
            RecipeConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            if (original != null) {
                for (IngredientConfig ingredient : original.ingredients) {
                    // Every ingredient is cast to IngredientConfig.Item, which throws for any
                    // other ingredient type.
                    ConfigReference<ItemConfig> ref = ((IngredientConfig.Item)ingredient).item;
                    ItemConfig iconfig = cfgmgr.getConfig(ItemConfig.class, ref);
                    ItemConfig.Original ioriginal = (iconfig == null)
                            ? null : iconfig.getOriginal(cfgmgr);
                    // Only craft items or ingredients needed more than once are kept.
                    if (ioriginal != null && (ioriginal.isCraft() || ingredient.count > 1)) {
                        refs.add(ref);
                    }
                }
            }
            // A set is used so an ingredient shared by several entries appears once and has no
            // extra chance.
            return Lists.newArrayList(refs);
        }
    }

    /**
     * Spawns an entry based on the rarity chances for a list of
     * possible reward recipes. As with all of the other rarity based
     * spawn entries, a failsafe table will be spawned if need be.
     */
    public static class RecipesIngredientRarityListEntry extends BaseRarityListEntry
    {
        /** The list of recipes to use as the possible rewards. */
        @Editable
        public RecipeConfig.RecipeConfigReference[] recipes = new RecipeConfig.RecipeConfigReference[0];

        /** The chance of the item dropping for its rarity, formatted 1 in # value. */
        @Editable
        public int[] itemChance = new int[0];

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            super.getPreloads(cfgmgr, preloads);

            // issue a preload request for each recipe
            for (RecipeConfig.RecipeConfigReference rcr : recipes) {
                if (rcr != null) {
                    rcr.getPreloads(cfgmgr, preloads);
                }
            }
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            // get the rarity/depth config
            ItemDepthWeightConfig idwc = cfgmgr.getConfig(ItemDepthWeightConfig.class, depthWeight);

            // try spawning a proper ingredient
            if (idwc != null && itemChance.length > 0) {
                // lookup the items by their recipes
                List<Tuple<ConfigReference<ItemConfig>, ItemConfig.Original>> items =
                    Lists.newArrayList();
                for (RecipeConfig.RecipeConfigReference rcr : recipes) {
                    Tuple<ConfigReference<ItemConfig>, ItemConfig.Original> tup =
                        (rcr == null) ? null : getRecipeItem(cfgmgr, rcr.ref);
                    if (tup != null && idwc.canSpawn(cfgmgr, depth, tup.right.rarity)) {
                        items.add(tup);
                    }
                }

                // search for a possible result by rarity and chance,
                // using an extra option that represents falling back
                // on the failsafe
                if (!items.isEmpty()) {
                    // The extra last slot is the failsafe. Each item adds 1/chance and the
                    // failsafe gains 1 - 1/chance. Example: two items with chances 2 and 4 give
                    // weights {0.5, 0.25, 1.25}.
                    float[] weights = new float[items.size() + 1];
                    for (int ii = 0; ii < weights.length - 1; ii++) {
                        int rarity = items.get(ii).right.rarity;
                        weights[ii] = 1 / (float)itemChance[
                                Math.min(itemChance.length - 1, rarity)];
                        weights[weights.length - 1] += (1 - weights[ii]);
                    }

                    // use weighted random if not picking the failsafe option
                    int idx = RandomUtil.getWeightedIndex(weights);
                    // If the last index, the failsafe, is chosen, control falls through to the
                    // rarity drop in the base class.
                    if (idx < items.size()) {
                        Tuple<ConfigReference<ItemConfig>, ItemConfig.Original> tuple = items.get(idx);
                        results.add(tuple.right.getDropConfig(new Item(tuple.left)));
                        return;
                    }
                }
            }

            // fallback on the normal supplementary rarity chance
            super.getActors(cfgmgr, luck, depth, lsc, results, target);
        }

        /**
         * Get the item associated with a given recipe.
         */
        protected Tuple<ConfigReference<ItemConfig>, ItemConfig.Original> getRecipeItem (
            ConfigManager cfgmgr, ConfigReference<RecipeConfig> recipe)
        {
            RecipeConfig config = cfgmgr.getConfig(RecipeConfig.class, recipe);
            RecipeConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            ConfigReference<ItemConfig> item =
                (original == null) ? null : original.item;
            ItemConfig iconfig = cfgmgr.getConfig(ItemConfig.class, item);
            ItemConfig.Original ioriginal =
                (iconfig == null) ? null : iconfig.getOriginal(cfgmgr);
            return (ioriginal == null) ? null :
                new Tuple<ConfigReference<ItemConfig>, ItemConfig.Original>(item, ioriginal);
        }

        @Override // documentation inherited
        protected List<ConfigReference<ItemConfig>> getItems (ConfigManager cfgmgr)
        {
            // get the ingredients of the recipes that are either a craft or a stack
            List<ConfigReference<ItemConfig>> refs = Lists.newArrayList();
            for (RecipeConfig.RecipeConfigReference rcr : recipes) {
                RecipeConfig config = (rcr == null) ? null :
                    cfgmgr.getConfig(RecipeConfig.class, rcr.ref);
                RecipeConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
                if (original != null) {
                    for (IngredientConfig ingredient : original.ingredients) {
                        ConfigReference<ItemConfig> ref = ((IngredientConfig.Item)ingredient).item;
                        ItemConfig iconfig = cfgmgr.getConfig(ItemConfig.class, ref);
                        ItemConfig.Original ioriginal = (iconfig == null)
                                ? null : iconfig.getOriginal(cfgmgr);
                        // A list is used here, so an ingredient shared by several recipes appears
                        // once per recipe and is weighted by that.
                        if (ioriginal != null && (ioriginal.isCraft() || ingredient.count > 1)) {
                            refs.add(ref);
                        }
                    }
                }
            }
            return refs;
        }
    }

    /**
     * Spawns one of the entries, chosen by the target index.
     */
    public static class OrderedEntry extends Entry
    {
        /** The entries. */
        @Editable
        public Entry[] entries = new Entry[0];

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // request preloads for all entries
            for (int ii = 0; ii < entries.length; ii++) {
                entries[ii].getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            // fetch the rotating entry
            if (entries.length > 0) {
                // target selects the entry cyclically. Example: 3 entries and target 4 pick index
                // 1. A negative target gives a negative remainder and fails.
                entries[target % entries.length]
                    .getActors(cfgmgr, luck, depth, lsc, results, target);
            }
        }
    }

    /**
     * An implementation that defers to another spawn table.
     */
    public static class Derived extends Implementation
    {
        /** The base spawn table to which we defer. */
        @Editable(nullable=true)
        public ConfigReference<SpawnTableConfig> spawnTable;

        @Override // documentation inherited
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            // Only derived tables report a referenced config here, and other implementations add
            // nothing.
            refs.add(SpawnTableConfig.class, spawnTable);
        }

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, spawnTable);
            if (config != null) {
                config.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public void getActors (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
        {
            SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, spawnTable);
            if (config != null) {
                config.getActors(cfgmgr, luck, depth, lsc, results, target);
            }
        }

        @Override // documentation inherited
        public Implementation getTopLevel (
            ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc)
        {
            SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, spawnTable);
            if (config != null) {
                return config.getTopLevel(cfgmgr, luck, depth, lsc);
            }
            return null;
        }

        @Override // documentation inherited
        public String[] getSpawnTypes (ConfigManager cfgmgr)
        {
            SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, spawnTable);
            if (config != null) {
                return config.getSpawnTypes(cfgmgr);
            }

            return NO_SPAWN_TYPES;
        }

        @Override // documentation inherited
        public ConfigReference<SpawnTableConfig>
            getSpawnTableConfig(ConfigManager cfgmgr, int depth, LevelSceneConfig lsc)
        {
            return spawnTable;
        }
    }

    /** The spawn table implementation. */
    @Editable
    public Implementation implementation = new Original();

    /**
     * Returns a set of preloadables used by the table.
     */
    public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
    {
        implementation.getPreloads(cfgmgr, preloads);
    }

    /**
     * Returns a set of actors resulting from descending the table.
     */
    public void
        getActors (ConfigManager cfgmgr, float luck,
            Collection<ConfigReference<ActorConfig>> results)
    {
        // Depth 0, no level scene and target 0, so spawn-type and depth entries act on their
        // defaults.
        getActors(cfgmgr, luck, 0, null, results, 0);
    }

    /**
     * Returns a set of actors resulting from descending the table.
     */
    public void
        getActors (ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc,
            Collection<ConfigReference<ActorConfig>> results, int target)
    {
        implementation.getActors(cfgmgr, luck, depth, lsc, results, target);
    }

    /**
     * Returns the top level implementation of the table that has no luck-contigent entries.
     */
    public Implementation getTopLevel (
        ConfigManager cfgmgr, float luck, int depth, LevelSceneConfig lsc)
    {
        Implementation impl = implementation.getTopLevel(cfgmgr, luck, depth, lsc);
        // When no entry yields a top level, the table's own implementation is used, so the result
        // is never null.
        return (impl == null) ? implementation : impl;
    }

    /**
     * Return the set of spawn types for this table.
     */
    public String[] getSpawnTypes (ConfigManager cfgmgr)
    {
        return implementation.getSpawnTypes(cfgmgr);
    }

    /**
     * Retrieve the spawn table config to use for a given depth/levelscene.
     */
    protected ConfigReference<SpawnTableConfig>
        getSpawnTableConfig(ConfigManager cfgmgr, int depth, LevelSceneConfig lsc)
    {
        return implementation.getSpawnTableConfig(cfgmgr, depth, lsc);
    }

    @Override // documentation inherited
    protected void getUpdateReferences (ConfigReferenceSet refs)
    {
        implementation.getUpdateReferences(refs);
    }

    /**
     * Adds to the list every item the table can drop, descending through its entries and the
     * tables they name (each table once).
     */
    public static void addAllItemsFromTable (
        ConfigManager cfgmgr, ConfigReference<SpawnTableConfig> table,
        List<ConfigReference<ItemConfig>> items)
    {
        addItems(cfgmgr, table, items, Sets.<String>newHashSet());
    }

    /**
     * Same as {@link #addAllItemsFromTable}.
     */
    public static void addItemsFromTable (
        ConfigManager cfgmgr, ConfigReference<SpawnTableConfig> table,
        List<ConfigReference<ItemConfig>> items)
    {
        addAllItemsFromTable(cfgmgr, table, items);
    }

    /**
     * Adds the items of a table not yet visited.
     */
    protected static void addItems (
        ConfigManager cfgmgr, ConfigReference<SpawnTableConfig> table,
        List<ConfigReference<ItemConfig>> items, Set<String> visited)
    {
        if (table == null || !visited.add(table.toString())) {
            return;
        }
        SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, table);
        if (config == null) {
            return;
        }
        Implementation impl = config.implementation;
        if (impl instanceof Original) {
            addItems(cfgmgr, ((Original)impl).root, items, visited);
        } else if (impl instanceof Prefab) {
            addItems(cfgmgr, ((Prefab)impl).root, items, visited);
        } else if (impl instanceof Derived) {
            addItems(cfgmgr, ((Derived)impl).spawnTable, items, visited);
        }
    }

    /**
     * Adds the items of an entry and of the entries and tables below it.
     */
    protected static void addItems (
        ConfigManager cfgmgr, Entry entry, List<ConfigReference<ItemConfig>> items,
        Set<String> visited)
    {
        if (entry instanceof ItemEntry) {
            if (((ItemEntry)entry).item != null) {
                items.add(((ItemEntry)entry).item);
            }
        } else if (entry instanceof SpawnTypeListEntry) {
            for (TableEntry child : ((SpawnTypeListEntry)entry).entries) {
                addItems(cfgmgr, child, items, visited);
            }
            addItems(cfgmgr, ((TableEntry)entry).spawnTable, items, visited);
        } else if (entry instanceof TableEntry) {
            addItems(cfgmgr, ((TableEntry)entry).spawnTable, items, visited);
        } else if (entry instanceof CompoundEntry) {
            for (Entry child : ((CompoundEntry)entry).entries) {
                addItems(cfgmgr, child, items, visited);
            }
        } else if (entry instanceof OptionalEntry) {
            addItems(cfgmgr, ((OptionalEntry)entry).entry, items, visited);
        } else if (entry instanceof RandomEntry) {
            for (WeightedEntry child : ((RandomEntry)entry).entries) {
                addItems(cfgmgr, child.entry, items, visited);
            }
        } else if (entry instanceof SimpleRandomEntry) {
            for (Entry child : ((SimpleRandomEntry)entry).entries) {
                addItems(cfgmgr, child, items, visited);
            }
        } else if (entry instanceof OrderedEntry) {
            for (Entry child : ((OrderedEntry)entry).entries) {
                addItems(cfgmgr, child, items, visited);
            }
        } else if (entry instanceof DepthListEntry) {
            for (DepthEntry child : ((DepthListEntry)entry).entries) {
                addItems(cfgmgr, child.entry, items, visited);
            }
        } else if (entry instanceof ValueDepthListEntry) {
            for (ValueActorEntry child : ((ValueDepthListEntry)entry).actorEntries) {
                addItems(cfgmgr, child.entry, items, visited);
            }
        } else if (entry instanceof BaseRarityListEntry) {
            List<ConfigReference<ItemConfig>> list = ((BaseRarityListEntry)entry).getItems(cfgmgr);
            if (list != null) {
                items.addAll(list);
            }
        }
    }

    /** No spawn types. */
    protected static final String[] NO_SPAWN_TYPES = new String[0];
}
