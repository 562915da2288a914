package com.garrotia.projectx.dungeon.server.random;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Identifies status trap types.
 */
public enum StatusTraps
{
    /**
     * INACTIVE and RANDOM are selectors, so only the four elemental kinds appear in RANDOM_VALUES.
     */
    INACTIVE, RANDOM, FIRE, FREEZE, SHOCK, POISON;

    /** The values chosen from at random. */
    public static final List<StatusTraps> RANDOM_VALUES = ImmutableList.of(
        FIRE, FREEZE, SHOCK, POISON);
}
