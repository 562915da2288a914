package com.garrotia.projectx.dungeon.server.random;

import com.google.common.base.Predicate;

import com.garrotia.projectx.data.EnabledServers;

/**
 * Predicates over prefabs.
 */
public class PrefabFilter
{
    /** Matches the prefabs enabled only on development servers. */
    public static final Predicate<Prefab> IS_DEV = new Predicate<Prefab>() {
        public boolean apply (Prefab prefab) {
            // A prefab with null servers never matches, since this compares the reference
            // directly.
            return prefab.servers == EnabledServers.DEV;
        }
    };
}
