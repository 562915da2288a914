package com.garrotia.projectx.item.util;

/**
 * Which item rarities the player has the item lists show: those at or above a minimum.
 */
public class RarityFilter
{
    /** The lowest rarity shown. */
    public int minimum;

    /**
     * Returns whether items of the given rarity are shown.
     */
    public boolean accepts (int rarity)
    {
        // The test is inclusive: a rarity equal to minimum is shown.
        return rarity >= minimum;
    }
}
