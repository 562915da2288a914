package com.garrotia.projectx.dungeon.server.random;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.EnumMultiset;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;
import com.samskivert.util.Randoms;

import com.garrotia.math.Vector3f;

/**
 * Lays out a random level: picks prefabs from a set and places them as rooms. Subclasses decide
 * the layout; this class keeps the state common to all of them (the rooms placed so far and
 * their attributes) and the helpers with which prefabs are filtered and picked.
 */
public abstract class Generator
{
    /** A prefab placed in the level. */
    public static class SimpleRoom
    {
        /** The prefab. */
        public final Prefab prefab;

        public SimpleRoom (Prefab prefab)
        {
            this.prefab = prefab;
        }

        /**
         * Places the room.
         */
        public void setTranslation (Vector3f translation)
        {
            // The vector is kept as given, not copied, so changing it afterwards moves the room.
            _translation = translation;
        }

        /**
         * Returns where the room is placed.
         */
        public Vector3f getTranslation ()
        {
            return _translation;
        }

        /**
         * Returns where the room's label goes (its origin).
         */
        public Vector3f getLabelLocation ()
        {
            // A copy, so that moving the label does not move the room.
            return new Vector3f(_translation);
        }

        /** Where the room is placed. */
        protected Vector3f _translation = new Vector3f();
    }

    /** A named filter of prefabs that is either required or only preferred. */
    public static abstract class PrefPred
        implements Predicate<Prefab>
    {
        /** How strictly the filter applies. */
        public enum Importance
        {
            /** Prefabs that fail are never picked. */
            REQUIRED,

            /** Prefabs that fail are picked only if no prefab passes. */
            PREFERRED;
        }

        /** How strictly the filter applies. */
        public final Importance importance;

        /** The filter's name (for logging). */
        public final String name;

        public PrefPred (Importance importance, String name)
        {
            this.importance = importance;
            this.name = name;
        }

        @Override
        public String toString ()
        {
            return name;
        }
    }

    /**
     * Prepares to lay out a level with the given settings from the given prefabs, for a party at
     * the given depth.
     */
    public void init (RandomLevelData spec, Prefabs.Fabset fabset, int depth)
    {
        _spec = spec;
        _fabset = fabset;
        _depth = depth;
        // The fields are set before the reset, so a subclass's init() can already read the
        // settings, prefabs and depth.
        init();
    }

    /**
     * Lays out the level.
     *
     * @return whether a complete level was laid out.
     */
    public abstract boolean generate ();

    /**
     * Returns the rooms of the level laid out.
     */
    protected abstract Iterable<SimpleRoom> roomIterable ();

    /**
     * Adds the details to log at the start of generation (names and values alternating).
     */
    public void addStartDetails (List<Object> details)
    {
        // Names and values alternate, in the form the logger expects for its details.
        details.addAll(Arrays.<Object>asList("level", _spec.get(RandomLevelData.name),
            "fabset", _spec.get(RandomLevelData.fabset), "depth", _depth,
            "size", _spec.get(RandomLevelData.size)));
    }

    /**
     * Adds the details to log at the end of generation.
     */
    public void addEndDetails (List<Object> details)
    {
        details.addAll(Arrays.<Object>asList("rooms", _rooms, "treasures", _treasures,
            "attributes", _attributes));
    }

    /**
     * Resets the state of generation.
     */
    protected void init ()
    {
        _rooms = 0;
        _treasures = 0;
        // Clearing the counters and sets lets one generator be reused for another attempt without
        // carrying over rooms.
        _attributes.clear();
        _usedExclusiveTags.clear();
    }

    /**
     * Checks whether the level laid out is complete.
     */
    protected boolean isFinished ()
    {
        // A level is complete only when it has an exit and at least as many gold keys as gold
        // doors.
        return _attributes.contains(Prefab.Attribute.HAS_EXIT) && checkGoldKeys();
    }

    /**
     * Checks that there is a gold key for every gold door.
     */
    protected boolean checkGoldKeys ()
    {
        // Counts come from the multiset, so two gold doors with one key fail, while spare keys
        // pass.
        return _attributes.count(Prefab.Attribute.HAS_GOLD_KEY) >=
            _attributes.count(Prefab.Attribute.HAS_GOLD_DOOR);
    }

    /**
     * Notes a room placed in the level.
     */
    protected SimpleRoom noteRoomAdded (SimpleRoom room)
    {
        // Only ROOM prefabs add to the room count. Every prefab still adds its treasures,
        // attributes and tags.
        if (room.prefab.type == Prefab.Type.ROOM) {
            _rooms++;
        }
        _treasures += room.prefab.treasureCount;
        _attributes.addAll(room.prefab.attributes);
        if (room.prefab.exclusiveTags != null) {
            // Prefabs with no exclusive tags have null here, which adds none.
            _usedExclusiveTags.addAll(room.prefab.exclusiveTags);
        }
        return room;
    }

    /**
     * Returns the filters for the next room: the prefab must suit the depth and not repeat an
     * exclusive tag, and must (or must not) have a gold key if so asked.
     */
    protected List<Predicate<Prefab>> getRoomFilters (int nextEndDistance, Boolean goldKey)
    {
        List<Predicate<Prefab>> preds = Lists.newArrayList();
        preds.add(_depthPred);
        preds.add(_exclusiveTagsPred);
        // Null means gold keys do not matter. True requires a gold key and false forbids one.
        if (goldKey != null) {
            preds.add(goldKey ? attributePred(Prefab.Attribute.HAS_GOLD_KEY) :
                not(Prefab.Attribute.HAS_GOLD_KEY));
        }
        return preds;
    }

    /**
     * Whether the layout follows a fixed structure (rather than steering branches toward
     * treasure and minerals).
     */
    protected boolean structuredGeneration ()
    {
        // Defaults for subclasses to override.
        return false;
    }

    /**
     * Whether transition pieces go between the given prefab and its links.
     */
    protected boolean useTransitions (Prefab fab)
    {
        return false;
    }

    /**
     * Whether the level still lacks treasure.
     */
    protected boolean needsTreasure ()
    {
        // With MIN_TREASURES at 1, this holds until a prefab with a treasure is placed.
        return _treasures < MIN_TREASURES;
    }

    /**
     * Whether the level still lacks minerals.
     */
    protected boolean needsMinerals ()
    {
        return !_attributes.contains(Prefab.Attribute.HAS_MINERALS);
    }

    /**
     * Returns the space kept between rooms.
     */
    protected int getRoomPadding ()
    {
        return ROOM_PADDING;
    }

    /**
     * Returns how many of something a level of the given size gets, at the given chance per room.
     */
    protected int calculateChance (int size, float chance)
    {
        // Rounds half up. For example, size 10 at chance 0.25 gives 2.5, which rounds to 3.
        return Math.round(size * chance);
    }

    /**
     * Logs that an iteration of generation gave up.
     *
     * @return false, to end the iteration.
     */
    protected boolean itrFailure (String message, Object... details)
    {
        Log.log.warning(message, details);
        // Returns false so callers can write "return itrFailure(...)" to end the iteration.
        return false;
    }

    /**
     * Checks whether the prefab is trivial.
     */
    protected boolean isTrivial (Prefab fab)
    {
        return _isTrivial.apply(fab);
    }

    /**
     * Returns the length of a hallway or transition: the distance between its first two links.
     */
    protected static int lengthOf (Prefab fab)
    {
        return _hallLength.apply(fab);
    }

    /**
     * Picks one of the candidates at random, weighted by rarity.
     */
    protected Prefab pick (List<Prefab> candidates)
    {
        // Prefabs with no rarity get no weight and are never picked. A prefab listed twice is one
        // map entry, so it does not get twice the weight.
        Map<Prefab, Integer> weights = Maps.newHashMap();
        for (Prefab fab : candidates) {
            if (fab.rarity != null) {
                weights.put(fab, fab.rarity.getWeight());
            }
        }
        // The null passed to pick is what comes back when no candidate has a weight.
        return Randoms.threadLocal().pick(weights, null);
    }

    /**
     * Picks one of the candidates that pass the filters. If none does and relaxing is allowed,
     * the filters that are only preferred are dropped.
     *
     * @throws IllegalStateException if no candidate passes the required filters.
     */
    protected Prefab pick (List<Prefab> candidates, List<Predicate<Prefab>> preds, boolean relax)
    {
        List<Prefab> passing = Lists.newArrayList(
            Iterables.filter(candidates, Predicates.and(preds)));
        if (passing.isEmpty() && relax) {
            List<Predicate<Prefab>> required = Lists.newArrayList();
            for (Predicate<Prefab> pred : preds) {
                // Predicates that are not PrefPreds are kept as required. Only PREFERRED filters
                // are dropped.
                if (!(pred instanceof PrefPred) ||
                        ((PrefPred)pred).importance == PrefPred.Importance.REQUIRED) {
                    required.add(pred);
                }
            }
            passing = Lists.newArrayList(Iterables.filter(candidates, Predicates.and(required)));
        }
        // An empty candidate list throws here even when relaxing is allowed.
        if (passing.isEmpty()) {
            // The message lists the filters by their names, through PrefPred.toString.
            throw new IllegalStateException("No prefab passes " + preds);
        }
        // This can still return null if no passing prefab has a rarity.
        return pick(passing);
    }

    /**
     * Filters the list, keeping it whole if only a preferred filter would leave nothing.
     */
    protected static <T> List<T> smartFilter (List<T> list, Predicate<? super T> pred)
    {
        List<T> passing = Lists.newArrayList(Iterables.filter(list, pred));
        // The whole list is kept only when the filter is a PREFERRED PrefPred. A required or plain
        // predicate may leave the list empty.
        return (passing.isEmpty() && pred instanceof PrefPred &&
            ((PrefPred)pred).importance == PrefPred.Importance.PREFERRED) ? list : passing;
    }

    /**
     * Returns a preferred filter for prefabs with the attribute.
     */
    protected static Predicate<Prefab> softAttributePred (final Prefab.Attribute attr)
    {
        return new PrefPred(PrefPred.Importance.PREFERRED, attr.name()) {
            public boolean apply (Prefab fab) {
                return attr.apply(fab);
            }
        };
    }

    /**
     * Returns a required filter for prefabs with the attribute.
     */
    protected static Predicate<Prefab> attributePred (final Prefab.Attribute attr)
    {
        return new PrefPred(PrefPred.Importance.REQUIRED, attr.name()) {
            public boolean apply (Prefab fab) {
                return attr.apply(fab);
            }
        };
    }

    /**
     * Returns the opposite of the filter, as strict as it.
     */
    protected static Predicate<Prefab> not (final Predicate<Prefab> pred)
    {
        // A plain predicate's opposite counts as required.
        PrefPred.Importance importance = (pred instanceof PrefPred) ?
            ((PrefPred)pred).importance : PrefPred.Importance.REQUIRED;
        return new PrefPred(importance, "not " + pred) {
            public boolean apply (Prefab fab) {
                return !pred.apply(fab);
            }
        };
    }

    /**
     * Returns a required filter for prefabs without the attribute.
     */
    protected static Predicate<Prefab> not (Prefab.Attribute attr)
    {
        return not(attributePred(attr));
    }

    /**
     * Returns a required filter for prefabs whose file name contains the text.
     */
    protected static Predicate<Prefab> filenamePred (final String text)
    {
        return new PrefPred(PrefPred.Importance.REQUIRED, "filename:" + text) {
            public boolean apply (Prefab fab) {
                // The match is case-sensitive and may be anywhere in the file name.
                return fab.filename.contains(text);
            }
        };
    }

    /** Whether a prefab suits the depth of the level. */
    protected final Predicate<Prefab> _depthPred =
        new PrefPred(PrefPred.Importance.REQUIRED, "depth") {
            public boolean apply (Prefab fab) {
                // Both depth bounds are inclusive.
                return fab.minDepth <= _depth && _depth <= fab.maxDepth;
            }
        };

    /** Whether a prefab has no exclusive tag already used. */
    protected final Predicate<Prefab> _exclusiveTagsPred =
        new PrefPred(PrefPred.Importance.REQUIRED, "exclusiveTags") {
            public boolean apply (Prefab fab) {
                // A prefab with no tags always passes. Sharing any one tag with a prefab already
                // placed fails.
                return fab.exclusiveTags == null ||
                    Sets.intersection(fab.exclusiveTags, _usedExclusiveTags).isEmpty();
            }
        };

    /** Whether a prefab is trivial. */
    protected static final Predicate<Prefab> _isTrivial = Prefab.Attribute.TRIVIAL;

    /** Whether a prefab has no more than two links (does not fork). */
    protected static final Predicate<Prefab> _noFork =
        new PrefPred(PrefPred.Importance.REQUIRED, "noFork") {
            public boolean apply (Prefab fab) {
                // Only LINK connections count, so a prefab with other connections may still pass.
                return Iterables.size(Iterables.filter(
                    fab.connections, Prefab.Connection.Type.LINK)) <= 2;
            }
        };

    /** Whether a prefab may end or continue a side branch. */
    protected static final Predicate<Prefab> _isSuitableForBranch =
        new PrefPred(PrefPred.Importance.REQUIRED, "suitableForBranch") {
            public boolean apply (Prefab fab) {
                return fab.type != Prefab.Type.AIRLOCK &&
                    !Prefab.Attribute.HAS_ENTRANCE.apply(fab) &&
                    !Prefab.Attribute.HAS_EXIT.apply(fab);
            }
        };

    /** Whether a prefab holds no treasure. */
    protected static final Predicate<Prefab> _noTreasure =
        new PrefPred(PrefPred.Importance.REQUIRED, "noTreasure") {
            public boolean apply (Prefab fab) {
                return fab.treasureCount == 0;
            }
        };

    /** Whether a prefab has no disconnected points. */
    protected static final Predicate<Prefab> _noDisconnects =
        new PrefPred(PrefPred.Importance.REQUIRED, "noDisconnects") {
            public boolean apply (Prefab fab) {
                // A single disconnected point fails the prefab.
                return !Iterables.any(fab.connections, Prefab.Connection.Type.DISCONNECTED);
            }
        };

    /** The length of a hallway: the distance between its first two links. */
    protected static final Function<Prefab, Integer> _hallLength =
        new Function<Prefab, Integer>() {
            public Integer apply (Prefab fab) {
                List<Prefab.Connection> links = Lists.newArrayList(
                    Iterables.filter(fab.connections, Prefab.Connection.Type.LINK));
                // A prefab with fewer than two links has length 0.
                if (links.size() < 2) {
                    return 0;
                }
                Vector3f a = links.get(0).location, b = links.get(1).location;
                // The x and y distance, with z ignored. For example, links at (0,0) and (3,4) give
                // 7.
                return Math.round(Math.abs(a.x - b.x) + Math.abs(a.y - b.y));
            }
        };

    /** The unit steps away from a connection of each orientation (south, east, north, west). */
    protected static final Vector3f[] GAP_JOINERS = {
        new Vector3f(0f, -1f, 0f), new Vector3f(1f, 0f, 0f),
        new Vector3f(0f, 1f, 0f), new Vector3f(-1f, 0f, 0f) };

    /** The level's settings. */
    protected RandomLevelData _spec;

    /** The prefabs from which the level is built. */
    protected Prefabs.Fabset _fabset;

    /** The depth of the party for which the level is built. */
    protected int _depth;

    /** The number of rooms placed, and of treasures in them. */
    protected int _rooms, _treasures;

    /** The attributes of the prefabs placed. */
    protected Multiset<Prefab.Attribute> _attributes = EnumMultiset.create(Prefab.Attribute.class);

    /** The exclusive tags of the prefabs placed. */
    protected Set<String> _usedExclusiveTags = Sets.newHashSet();

    /** The space kept between rooms. */
    protected static final int ROOM_PADDING = 1;

    /** The treasures that a level should hold. */
    protected static final int MIN_TREASURES = 1;
}
