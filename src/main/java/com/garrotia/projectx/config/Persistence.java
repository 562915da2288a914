package com.garrotia.projectx.config;

/**
 * Describes the persistence of certain values.
 */
public enum Persistence
{
    /**
     * Scopes presumably from shortest to longest; reordering changes ordinal values if they are
     * stored.
     */
    SCENE,
    ZONE,
    SESSION,
    KNIGHT;
}
