package com.garrotia.projectx.data;

/**
 * The statistics kept about a player's collection: how many items of each equipment group, and
 * how many five-star ones, the player owns.
 */
public enum StatType
{
    /**
     * Each group has an owned count followed by its five-star count.
     */
    SWORDS_OWNED, FIVE_STAR_SWORDS_OWNED,
    HANDGUNS_OWNED, FIVE_STAR_HANDGUNS_OWNED,
    BOMBS_OWNED, FIVE_STAR_BOMBS_OWNED,
    HELMS_OWNED, FIVE_STAR_HELMS_OWNED,
    ARMORS_OWNED, FIVE_STAR_ARMORS_OWNED,
    SHIELDS_OWNED, FIVE_STAR_SHIELDS_OWNED;
}
