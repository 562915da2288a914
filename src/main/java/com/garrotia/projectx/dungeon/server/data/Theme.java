package com.garrotia.projectx.dungeon.server.data;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.EnumMultiset;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.samskivert.util.StringUtil;
import com.garrotia.projectx.item.data.Mineral;
import com.garrotia.projectx.util.MultisetUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a monster installation theme.
 */
public enum Theme
{
    /** A somewhat amorphous type of monster that can have varied forms/abilities. */
    SLIME (Family.MONSTER,
        Mineral.VALESTONE, Mineral.LUMINITE, Mineral.CRIMSONITE),

    /** Feral carnivorous beasts. */
    BEAST (Family.MONSTER, 
       Mineral.CRIMSONITE, Mineral.VALESTONE, Mineral.DARK_MATTER),

    /** Zombies, revenants, skeletons, ghosts, etc. */
    UNDEAD (Family.MONSTER,
        Mineral.LUMINITE, Mineral.DARK_MATTER, Mineral.MOONSTONE),

    /** Demons or other outsider fiends. */
    FIEND (Family.MONSTER,
        Mineral.CRIMSONITE, Mineral.DARK_MATTER, Mineral.LUMINITE),

    /** Annoying monsters that distract and disable. */
    GREMLIN (Family.MONSTER,
        Mineral.CRIMSONITE, Mineral.MOONSTONE, Mineral.DARK_MATTER),

    /** Inanimate, mechanical constructs. */
    CONSTRUCT (Family.MONSTER,
        Mineral.MOONSTONE, Mineral.LUMINITE, Mineral.VALESTONE),

    /** Imbued with fire. */
    FIRE (Family.STATUS,
        Mineral.CRIMSONITE, Mineral.LUMINITE, Mineral.MOONSTONE),

    /** Imbued with ice. */
    FREEZE (Family.STATUS,
        Mineral.VALESTONE, Mineral.MOONSTONE, Mineral.CRIMSONITE),

    /** Imbued with lightning. */
    SHOCK  (Family.STATUS,
        Mineral.MOONSTONE, Mineral.DARK_MATTER, Mineral.VALESTONE),

    /** Imbued with poison. */
    POISON (Family.STATUS,
        Mineral.VALESTONE, Mineral.DARK_MATTER, Mineral.LUMINITE),

    /** Sleep. */
    SLEEP,

    /** Curse. */
    CURSE,

    /** Stun. */
    STUN;

    /**
     * Family groupings for themes.
     */
    public enum Family implements Predicate<Theme>
    {
        MONSTER, STATUS, OTHER;
    
        @Override
        public boolean apply (Theme theme) {
            return this == theme.family;
        }
    }

    /** The family to which this theme belongs. */
    public final Family family;

    /** The minerals favored by this theme. */
    public final Set<Mineral> minerals;

    /** The anti-mineral. */
    public final Mineral anti;

    /** A list of all possible themes (O(n) to build, so don't do it repeatedly). */
    public static final List<Theme> VALUES = ImmutableList.copyOf(values());

    /** A set of all ordinary theme types */
    public static final ImmutableSet<Theme> NORMAL_VALUES =
            ImmutableSet.copyOf(Iterables.filter(VALUES, Predicates.not(Family.OTHER)));

    /** A set of all monster theme types. */
    public static final ImmutableSet<Theme> MONSTER_VALUES =
            ImmutableSet.copyOf(Iterables.filter(VALUES, Family.MONSTER));

    /** A set of all status theme types. */
    public static final ImmutableSet<Theme> STATUS_VALUES =
            ImmutableSet.copyOf(Iterables.filter(VALUES, Family.STATUS));
    
    /** A set of all special effect theme types. */
    public static final ImmutableSet<Theme> OTHER_VALUES =
            ImmutableSet.copyOf(Iterables.filter(VALUES, Family.OTHER));
    
    /** A function to get the key from a theme. */
    public static final Function<Theme, String> TO_KEY = new Function<Theme, String>() {
        @Override
        public String apply (Theme theme) {
            return theme.getKey();
        }
    };

    Theme (Family family, Mineral first, Mineral second, Mineral anti)
    {
        this.family = family;
        // A set is used, so a theme listing the same mineral twice ends up with only one favored
        // mineral.
        minerals = ImmutableSet.of(first, second);
        this.anti = anti;
    }

    Theme ()
    {
        // Themes built without arguments fall in OTHER, favor no minerals and have no
        // anti-mineral.
        family = Family.OTHER;
        minerals = ImmutableSet.of();
        anti = null;
    }

    /**
     * Gets the key for this theme.
     *
     * @return The lowercase name, must be configured in the dungeon msgs.
     */
    public String getKey ()
    {
        return this.name().toLowerCase();
    }

    /**
     * Get the mineral spectrum of this theme, including favored and hated minerals.
     */
    public Multiset<Mineral> spectrum ()
    {
        Multiset<Mineral> spectrum = EnumMultiset.create(Mineral.class);
        for (Mineral min : Mineral.VALUES) {
            // Favored minerals get weight 2, the anti-mineral 0, and every other mineral 1.
            spectrum.add(min,
                    minerals.contains(min) ? 2 : ((min == anti) ? 0 : 1));
        }
        return spectrum;
    }

    /**
     * Get the set of themes in the same family as this one.
     */
    public ImmutableSet<Theme> family ()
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
     * Get the set of themes from the opposite family as this one.
     */
    public ImmutableSet<Theme> opposite ()
    {
        switch (family) {
        case MONSTER:
            return STATUS_VALUES;
        case STATUS:
            return MONSTER_VALUES;
        default:
            return NORMAL_VALUES;
        }
    }

    /**
     * Creates a theme ordering based only on the specified tie breaker.
     */
    public static Ordering<Theme> orderingFor (Comparator<? super Mineral> tieBreaker)
    {
        // With an empty multiset every count is zero, so the mineral ranking and the theme order
        // come from the tie breaker alone.
        return primaryOrdering(byRank(ImmutableMultiset.<Mineral>of(), tieBreaker));
    }

    /**
     * Computes, from the specified mineral multiset, the primary {@link Theme}
     * that should appear at the given stratum.
     *
     * @param stratumId the 0-based number of the current monster installation (
     *     0 for the first, 1 the second, etc.)
     * @param minerals the mineral multiset in the initial state
     * @param tieBreaker a comparator used to break ties in mineral counts
     * @return the appropriate {@link Theme}
     */
    public static Theme primary (int stratumId, Multiset<Mineral> minerals, 
            Comparator<? super Mineral> tieBreaker)
    {
        List<Mineral> byRank = byRank(minerals, tieBreaker);
        Theme theme = primary(byRank);
        // if the anti-mineral ranks among the top three minerals,
        // cycle through the themes by stratum to diversify our picks.
        if (byRank.indexOf(theme.anti) <= 2) {
            List<Theme> order = orderingFor(tieBreaker).sortedCopy(NORMAL_VALUES);
            // Stepping forward by stratumId, wrapping by modulo, gives each stratum a different
            // theme from the same fixed order.
            theme = order.get((order.indexOf(theme) + stratumId) % order.size());
        }
        return theme;
    }

    /**
     * Computes, from the specified mineral multiset, the {@link Theme} that should
     * serve as the secondary theme to the supplied primary in a pair.
     *
     * @param primary the primary {@link Theme} in the pair
     * @param minerals the mineral multiset in the initial state
     * @param tieBreaker a comparator used to break ties in mineral counts
     * @return the appropriate {@link Theme}
     */
    public static Theme secondary (Theme primary, Multiset<Mineral> minerals, 
            Comparator<? super Mineral> tieBreaker)
    {
        return secondary(primary, byRank(minerals, tieBreaker));
    }

    /**
     * Convert a mineral ranking into a primary theme.
     */
    protected static Theme primary (List<Mineral> byRank)
    {
        // min returns the first lowest-scoring theme when sums tie, so NORMAL_VALUES iteration
        // order breaks ties.
        return primaryOrdering(byRank).min(NORMAL_VALUES);
    }

    /**
     * Given an ordering of minerals, calculate an ordering of themes by the sum of
     * the ranks of their favored minerals, lowest (most appropriate) first.
     */
    protected static Ordering<Theme> primaryOrdering (List<Mineral> byRank)
    {
        return Ordering.natural().onResultOf(new Function<Theme, Integer>() {
            public Integer apply (Theme theme) {
                // OTHER themes favor no minerals and always score 0, so callers pass only
                // NORMAL_VALUES where that would win.
                int val = 0;
                for (Mineral min : theme.minerals) {
                    // A lower sum means the favored minerals rank higher; with favored minerals at
                    // ranks 0 and 3 the value is 3.
                    val += byRank.indexOf(min);
                }
                return val;
            }
        });
    }

    /**
     * If the primary is of the {@link Theme.Family#OTHER} family, returns the primary
     * theme for the ranking; otherwise picks a {@link Theme} from the opposite family
     * based on the permutation number of the ranking.
     *
     * @param primary The primary {@link Theme} for this level
     * @param byRank The mineral ranking (consumed when computing the permutation number).
     */
    protected static Theme secondary (Theme primary, List<Mineral> byRank)
    {
        switch (primary.family) {
            case OTHER:
                // OTHER themes have no favored minerals, so the secondary is simply the primary
                // theme for this ranking.
                return primary(byRank);

            default:
                // spread the rankings sharing a primary evenly across the opposite family
                List<Theme> other = primary.opposite().asList();
                // The index comes from _secondaryMap, so rankings that share a primary get
                // consecutive values and cycle evenly through the opposite family.
                return other.get(_secondaryMap[permutationNumber(byRank)]
                        % other.size());
        }
    }

    /**
     * Convert from a {@link Multiset} of {@link Mineral} to an ordered {@link List}
     * with the highest ranking element in the "head" ready to be drained or
     * returned as a trimmed set of minerals.
     */
    protected static List<Mineral> byRank (
            Multiset<Mineral> minerals, Comparator<? super Mineral> tieBreaker)
    {
        // Sorts by count, highest first, and uses the tie breaker only for equal counts; every
        // mineral is listed, including those with a count of zero.
        return Ordering.natural().reverse()
                .onResultOf(MultisetUtil.countFunction(minerals))
                .compound(tieBreaker)
                .sortedCopy(Mineral.VALUES);
    }

    /**
     * Generate the permutations of an element universe, exhausting the space.
     */
    protected static List<List<Mineral>> permutations (List<Mineral> universe)
    {
        // Recursive; it produces n! lists, so it is only practical for small mineral counts.
        switch (universe.size()) {
            case 0:
                return Collections.emptyList();
            case 1:
                return Collections.singletonList(
                        Collections.singletonList(universe.get(0)));
            default:
                List<List<Mineral>> list = Lists.newArrayList();
                for (Mineral min : universe) {
                    List<Mineral> minus = Lists.newArrayList(universe);
                    minus.remove(min);
                    for (List<Mineral> sub : permutations(minus)) {
                        List<Mineral> plusSub = Lists.newArrayList(min);
                        plusSub.addAll(sub);
                        list.add(plusSub);
                    }
                }
                return list;
        }
    }

    /**
     * Simple factorial.
     */
    protected static int factorial (int n)
    {
        int fact = 1;
        // An int overflows past 12!, so this is only valid for small n.
        for(int ii = 2; ii <= n; ii++) {
            fact *= ii;
        }
        return fact;
    }

    /**
     * Prints the primary and secondary themes for every mineral ranking,
     * along with their distributions.
     */
    public static void main (String[] args)
    {
        Multiset<Theme> themes = EnumMultiset.create(Theme.class);
        Multiset<Theme> secondaryThemes = EnumMultiset.create(Theme.class);
        Set<Mineral> aHatedMinerals = Sets.newHashSet();
        Multiset<List<Theme>> pairs = HashMultiset.create();

        Map<Theme, Multiset<Theme>> primToSec = Maps.newEnumMap(Theme.class);
        for (Theme prim : NORMAL_VALUES) {
            primToSec.put(prim, EnumMultiset.create(Theme.class));
        }

        int n = 0;
        for (List<Mineral> list : permutations(Mineral.VALUES)) {
            // Copies are passed because secondary empties its list through permutationNumber.
            Theme primary = primary(Lists.newArrayList(list));
            themes.add(primary);
            Theme secondary = secondary(primary, Lists.newArrayList(list));
            secondaryThemes.add(secondary);
            pairs.add(ImmutableList.of(primary, secondary));
            primToSec.get(primary).add(secondary);

            System.err.println(StringUtil.prepad(String.valueOf(n), 3)
                    + ": " + list + "  - " + primary + "  " + secondary);

            n++;
        }

        System.err.println("=====");
        System.err.println("Final split: " + themes);
        System.err.println("Secondaries: " + secondaryThemes);

        for (Map.Entry<Theme, Multiset<Theme>> entry : primToSec.entrySet()) {
            System.err.println(StringUtil.pad(String.valueOf(entry.getKey()), 10)
                    + ":" + entry.getValue());
        }

        for (Theme primary : NORMAL_VALUES) {
            Multiset<Theme> secondaries = EnumMultiset.create(Theme.class);
            for (List<Mineral> list : permutations(Mineral.VALUES)) {
                // This passes the permutation list itself and empties it; the permutations are
                // rebuilt on every pass of the outer loop, so they are never reused.
                secondaries.add(secondary(primary, list));
            }
            System.err.println("Primary: " + primary + ", = " + secondaries);
        }

        System.err.println("Pairs seen: " + pairs);
    } 

    /**
     * Convert from a mineral permutation to a unique number. Empties the supplied list.
     */
    protected static int permutationNumber (List<Mineral> list)
    {
        int num = 0;
        for (Mineral min : Mineral.VALUES) {
            // Requires that every mineral appears in the list; a missing one gives -1 and
            // remove(-1) throws.
            int i = list.indexOf(min);
            // Removing each found mineral makes later indexes relative to what is left, giving a
            // factorial-base (Lehmer) number in the range 0 to COUNT!-1.
            list.remove(i);
            // Each position is weighted by the factorial of the minerals still left; for three
            // minerals ranked C,A,B this gives 2*2! + 0*1! + 0*0! = 4.
            num += i * factorial(list.size());
        }
        return num;
    }

    /** Maps the permutation number of each mineral ranking to the number of earlier
     * rankings that share its primary theme. */
    protected static final int[] _secondaryMap;
    static {
        // One slot per ordering of every mineral, so permutationNumber always lands inside the
        // array.
        _secondaryMap = new int[factorial(Mineral.COUNT)];
        Multiset<Theme> counts = EnumMultiset.create(Theme.class);
        // The ranking is passed to primary before permutationNumber, because permutationNumber
        // empties the list.
        for (List<Mineral> ranking : permutations(Mineral.VALUES)) {
            Theme primary = primary(ranking);
            // Multiset.add returns the count before adding, so the first ranking with a given
            // primary maps to 0, the next to 1, and so on.
            _secondaryMap[permutationNumber(ranking)] = counts.add(primary, 1);
        }
    }
}
