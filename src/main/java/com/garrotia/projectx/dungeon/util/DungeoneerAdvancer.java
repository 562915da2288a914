package com.garrotia.projectx.dungeon.util;

import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;

/**
 * Advances a {@link Dungeoneer}: a knight in a dungeon, whose other actors it may target.
 */
public class DungeoneerAdvancer extends ActorLogic
{
    /**
     * The dungeon in which the dungeoneer moves.
     */
    public interface Environment extends ActorLogic.ActorLogicHost
    {
    }

    public DungeoneerAdvancer (Environment env, Dungeoneer dungeoneer, int timestamp)
    {
        super(env, dungeoneer, timestamp);
    }
}
