package com.garrotia.projectx.dungeon.data;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.garrotia.projectx.dungeon.DungeonLog;
import com.garrotia.projectx.item.data.Mineral;

import java.util.EnumSet;
import java.util.Set;

/**
 * Common tags, keywords, and categories used in monsters and status conditions.
 */
public enum Theme
{
    // monsters
    SLIME(Family.MONSTER, Mineral.VALESTONE, Mineral.LUMINITE, Mineral.CRIMSONITE), 
    /**
     * Arguments are two minerals then the anti mineral; only the first two go into the minerals
     * set.
     */
    BEAST(Family.MONSTER, Mineral.CRIMSONITE, Mineral.VALESTONE, Mineral.DARK_MATTER), 
    UNDEAD(Family.MONSTER, Mineral.LUMINITE, Mineral.DARK_MATTER, Mineral.MOONSTONE), 
    FIEND(Family.MONSTER, Mineral.CRIMSONITE, Mineral.DARK_MATTER, Mineral.LUMINITE), 
    GREMLIN(Family.MONSTER, Mineral.CRIMSONITE, Mineral.MOONSTONE, Mineral.DARK_MATTER), 
    CONSTRUCT(Family.MONSTER, Mineral.MOONSTONE, Mineral.LUMINITE, Mineral.VALESTONE), 
    
    // status conditions
    FIRE(Family.STATUS, Mineral.CRIMSONITE, Mineral.LUMINITE, Mineral.MOONSTONE), 
    FREEZE(Family.STATUS, Mineral.VALESTONE, Mineral.MOONSTONE, Mineral.CRIMSONITE), 
    SHOCK(Family.STATUS, Mineral.MOONSTONE, Mineral.DARK_MATTER, Mineral.VALESTONE), 
    POISON(Family.STATUS, Mineral.VALESTONE, Mineral.DARK_MATTER, Mineral.LUMINITE), 
    /**
     * These use the no-argument constructor and so land in Family.OTHER, not STATUS, despite being
     * listed with the status conditions.
     */
    SLEEP, CURSE, STUN,
    
    VANILLA, 
    
    RANDOM_GOOD, 
    
    RANDOM_BAD;
    
    /**
     * Contains the group of themes that a theme belongs to.
     */
    public enum Family implements Predicate<Theme>
    {
        MONSTER, STATUS, OTHER;
        
        /**
         * Lets a Family act as a Guava filter over themes in the static sets below.
         */
        public final boolean apply (final Theme theme)
        {
            return this == theme.family;
        }
    }
    
    /** The group family for each theme. */
    public final Family family;
    
    /** The minerals associated with this theme. */
    public final Set<Mineral> minerals;
    
    /** The opposing mineral of this theme. */
    public final Mineral anti;
    
    /** The master set of all values. */
    public static final ImmutableSet<Theme> VALUES = Sets.immutableEnumSet(EnumSet.allOf(Theme.class));
    
    /** Monster themes. */
    public static final ImmutableSet<Theme> MONSTER_VALUES = Sets.immutableEnumSet(Iterables.filter(VALUES,
            Family.MONSTER));
    
    /** Status themes. */
    public static final ImmutableSet<Theme> STATUS_VALUES = Sets.immutableEnumSet(Iterables.filter(VALUES,
            Family.STATUS));
    
    /** Normal themes. */
    public static final ImmutableSet<Theme> NORMAL_VALUES = Sets.immutableEnumSet(Iterables.concat(MONSTER_VALUES, 
            STATUS_VALUES));
    
    /** Other themes. */
    public static final ImmutableSet<Theme> OTHER_VALUES = Sets.immutableEnumSet(Iterables.filter(VALUES, 
            Family.OTHER));
    
    /** Function used by {@link #KEY_TO_THEME}. */
    public static final Function<Theme, String> TO_KEY = new Function<Theme, String>() {
        public final String apply (final Theme input)
        {
            // Null-tolerant, though uniqueIndex would still reject the null key it returns.
            return (input == null) ? null : input.getKey();
        }
    };
    
    /** Map used to convert config keys to themes. */
    public static final ImmutableMap<String, Theme> KEY_TO_THEME = Maps.uniqueIndex(VALUES, TO_KEY);
     
    /** Map used to convert tags to themes. */
    public static final ImmutableMap<String, Theme> TAG_TO_THEME = Maps.uniqueIndex(VALUES, new Function<Theme, String>() {
        public final String apply (final Theme input)
        {
            return input.getTag();
        }
    });
    
    /**
     * Converts a set of theme keys to their corresponding tags.
     * The original set is not affected. Known tags are kept, unrecognized keys are logged and skipped.
     */
    public static Set<String> keysToTags (final Set<String> keys)
    {
        final Set<String> tags = Sets.newHashSet();
        
        for (final String s : keys) {
            // Keys are tried before tags, so for OTHER themes, where key and tag match, the key
            // path wins with the same result.
            final Theme t = KEY_TO_THEME.get(s);
            if (t != null) {
                tags.add(t.getTag());
            } else if (TAG_TO_THEME.keySet().contains(s)) {
                tags.add(s);
            } else {
                // Unknown entries are dropped rather than failing; an empty input gives an empty
                // set.
                DungeonLog.log.e("Unknown spawnType not converted: " + s + ".");
            }
        }
        
        return tags;
    }
    
    
    /**
     * Creates a theme in the given family with the given minerals.
     */
    private Theme(final Family family, final Mineral mineral, final Mineral mineral2, final Mineral anti)
    {
        this.family = family;
        // ImmutableSet.of collapses duplicates, so two equal minerals would leave one entry.
        this.minerals = ImmutableSet.of(mineral, mineral2);
        this.anti = anti;
    }
    
    /**
     * Creates a theme in the other family with no minerals.
     */
    private Theme()
    {
        this.family = Family.OTHER;
        this.minerals = ImmutableSet.of();
        this.anti = null;
    }
    
    /**
     * Retrieves the key for this theme.
     */
    public final String getKey ()
    {
        return this.name().toLowerCase();
    }
    
    /**
     * Retrieves the tag for this theme.
     */
    public final String getTag ()
    {
        // Tags derive from the lower-cased enum name, so renaming a constant changes its config
        // tag.
        final String key = getKey();
        switch (family) {
            case MONSTER:
                return "fam_" + key;
            case STATUS:
                return "sc_" + key;
            default:
                return key;
        }
    }
    
    /**
     * Returns all the themes in the same family as this theme, including this one.
     */
    public final ImmutableSet<Theme> family ()
    {
        switch (family) {
            case MONSTER:
                return MONSTER_VALUES;
            case STATUS:
                return STATUS_VALUES;
            default:
                return OTHER_VALUES;
        }
    }
    
    /**
     * Returns all the themes with the opposite family of this theme.
     */
    public final ImmutableSet<Theme> opposite ()
    {
        // OTHER themes treat both MONSTER and STATUS as their opposite.
        switch (family) {
            case MONSTER:
                return STATUS_VALUES;
            case STATUS:
                return MONSTER_VALUES;
            default:
                return NORMAL_VALUES;
        }
    }
}
