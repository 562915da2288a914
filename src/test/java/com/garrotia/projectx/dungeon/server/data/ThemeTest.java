/*
 * Checks how mineral orders map to themes in two ways. The first test runs every mineral ordering
 * through primary and secondary and tallies the results in enum multisets. The second test feeds
 * primary hand-built mineral counts at several strata.
 */
package com.garrotia.projectx.dungeon.server.data;

import java.util.List;

import org.junit.Test;

import com.google.common.collect.EnumMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;

import com.garrotia.projectx.item.data.Mineral;

import static org.junit.Assert.*;

public class ThemeTest
{
    /** The counts the theme statistics tool prints: over every mineral order, each ordinary theme
     * is the primary equally often, and each primary's secondaries spread evenly over the
     * opposite family. */
    @Test
    public void themeStatisticsSpreadEvenly ()
    {
        Multiset<Theme> primaries = EnumMultiset.create(Theme.class);
        for (List<Mineral> order : Theme.permutations(Mineral.VALUES)) {
            // Primary gets its own mutable copy of each order, while secondary below is given the
            // order as yielded.
            primaries.add(Theme.primary(Lists.newArrayList(order)));
        }
        assertEquals(120, primaries.size());
        for (Theme theme : Theme.NORMAL_VALUES) {
            assertEquals(theme.toString(), 12, primaries.count(theme));
        }

        for (Theme primary : Theme.NORMAL_VALUES) {
            Multiset<Theme> secondaries = EnumMultiset.create(Theme.class);
            for (List<Mineral> order : Theme.permutations(Mineral.VALUES)) {
                secondaries.add(Theme.secondary(primary, order));
            }
            // Equal element sets mean every secondary falls in the opposite family, and each of
            // its members turns up at least once.
            assertEquals(primary.opposite(), secondaries.elementSet());
            // This is integer division: with four opposites each would be 30, so all exact counts
            // can hold only when the family's size divides 120.
            int each = 120 / primary.opposite().size();
            for (Theme secondary : primary.opposite()) {
                assertEquals(primary + "/" + secondary, each, secondaries.count(secondary));
            }
        }
    }

    /** A primary whose anti-mineral ranks in the top three cycles by stratum; otherwise it stays. */
    @Test
    public void primaryCyclesByStratumOnlyWhenAntiMineralRanksHigh ()
    {
        // An enum's natural ordering is its declaration order.
        Ordering<Mineral> tieBreaker = Ordering.natural();
        Multiset<Mineral> antiHigh = EnumMultiset.create(Mineral.class);
        // Both anti sets share their top two counts. Here CRIMSONITE is third with 3; below it has
        // no count, and MOONSTONE and DARK_MATTER rank third and fourth.
        antiHigh.add(Mineral.VALESTONE, 5);
        antiHigh.add(Mineral.LUMINITE, 4);
        antiHigh.add(Mineral.CRIMSONITE, 3);
        assertEquals(Theme.SLIME, Theme.primary(0, antiHigh, tieBreaker));
        assertNotSame(Theme.SLIME, Theme.primary(1, antiHigh, tieBreaker));

        Multiset<Mineral> antiLow = EnumMultiset.create(Mineral.class);
        antiLow.add(Mineral.VALESTONE, 5);
        antiLow.add(Mineral.LUMINITE, 4);
        antiLow.add(Mineral.MOONSTONE, 3);
        antiLow.add(Mineral.DARK_MATTER, 2);
        for (int stratum = 0; stratum < 4; stratum++) {
            assertEquals(Theme.SLIME, Theme.primary(stratum, antiLow, tieBreaker));
        }
    }
}
