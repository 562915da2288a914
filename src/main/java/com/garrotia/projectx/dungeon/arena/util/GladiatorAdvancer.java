/*
 * Extends the dungeoneer advancer by adding one activity entry, keyed 291, to the inherited
 * activity map once the superclass constructor has run.
 */
package com.garrotia.projectx.dungeon.arena.util;

import com.garrotia.projectx.dungeon.arena.data.actor.Gladiator;
import com.garrotia.projectx.dungeon.util.DungeoneerAdvancer;
import com.garrotia.tudey.util.ActiveAdvancer;

/**
 * Advances the player's gladiator.
 */
public class GladiatorAdvancer extends DungeoneerAdvancer
{
    public GladiatorAdvancer (Environment env, Gladiator actor, int tick)
    {
        super(env, actor, tick);
        // the waiting activity
        _activities.put(291,
            new ActiveAdvancer.Activity(false, true, Integer.MAX_VALUE));
    }
}
