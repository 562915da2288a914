package com.garrotia.projectx.town.data;

import com.google.common.collect.Multiset;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.item.data.Mineral;
import com.garrotia.projectx.item.data.Muffin;

/**
 * Holds summary information for a subtier.
 */
public class SubtierInfo
    implements DSet.Entry
{
    /** The subtier described. */
    public int subtier;

    /** The remaining number of items required. */
    public int remaining;

    /** The counts of each type of muffin. */
    public int[] muffins;

    /** The per-item subsidies per mineral type. */
    public int[] subsidies;

    /** The main theme of this tier */
    public String theme;

    public SubtierInfo (int subtier, int remaining, Multiset<Muffin> muffins, int[] allSubsidies,
            String theme)
    {
        this.subtier = subtier;
        this.remaining = remaining;
        this.theme = theme;
        if (muffins != null) {
            // The array has one slot per muffin type, indexed in the order of Muffin.VALUES.
            this.muffins = new int[Muffin.COUNT];
            setMuffins(muffins);
        }
        // Subsidies are computed only when items remain, which also keeps the division below from
        // dividing by zero.
        if (remaining > 0 && allSubsidies != null) {
            subsidies = new int[Mineral.COUNT];
            // allSubsidies holds Mineral.COUNT totals per subtier, one block after another. Each
            // total is split per remaining item, truncating: a total of 10 over 3 remaining items
            // gives 3 each.
            int pos = subtier * Mineral.COUNT;
            for (int ii = 0; ii < Mineral.COUNT; ii++) {
                subsidies[ii] = allSubsidies[pos + ii] / remaining;
            }
        }
    }

    /**
     * Creates an empty set of info.
     */
    public SubtierInfo (int subtier, String theme)
    {
        this.subtier = subtier;
        // A remaining count of -1 marks this subtier as empty, so canAdd and defaultSubtier pass
        // over it.
        this.remaining = -1;
        this.theme = theme;
    }

    /** Blank constructor for deserialization. */
    public SubtierInfo ()
    {
    }

    // documentation inherited from interface Entry
    public Comparable<?> getKey ()
    {
        // Subtiers are keyed by number, so a set holds at most one entry per subtier.
        return subtier;
    }

    /**
     * Gets the subsidy payout for a particular mineral.
     */
    public int getSubsidy (Mineral mineral)
    {
        // A subtier with no subsidy array, such as a full or empty one, pays no subsidy.
        return (subsidies == null) ? 0 : subsidies[mineral.ordinal()];
    }

    /**
     * Sets our internal muffins array from the provided Multiset.
     */
    public void setMuffins (Multiset<Muffin> mufCounts)
    {
        for (int ii = 0; ii < Muffin.COUNT; ii++) {
            // This requires muffins to be allocated; it is null if the info was built with no
            // muffins.
            muffins[ii] = mufCounts.count(Muffin.VALUES.get(ii));
        }
    }
}
