package com.garrotia.projectx.dungeon.data;

/**
 * The ways in which loot can be distributed among the party.
 */
public enum LootDistribution
{
    /** Loot is awarded in a round-robin fashion. */
    ROUND_ROBIN,

    /** Loot is awarded to a random player. */
    RANDOM;
}
