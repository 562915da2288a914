package com.garrotia.projectx.dungeon.server.random;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Identifies damage trap types.
 */
public enum DamageTraps
{
    /**
     * INACTIVE and RANDOM are selectors rather than traps, so only SPIKE appears in RANDOM_VALUES
     * and can come out of a random pick.
     */
    INACTIVE, RANDOM, SPIKE;

    /** The values chosen from at random. */
    public static final List<DamageTraps> RANDOM_VALUES = ImmutableList.of(SPIKE);
}
