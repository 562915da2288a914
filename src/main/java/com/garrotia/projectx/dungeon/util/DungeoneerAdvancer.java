package com.garrotia.projectx.dungeon.util;

import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.util.KnightAdvancer;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.data.actor.Mobile;

/**
 * Advances a {@link Dungeoneer}: a knight in a dungeon, whose other actors it may target.
 */
public class DungeoneerAdvancer extends KnightAdvancer
{
    /**
     * The dungeon in which the dungeoneer moves.
     */
    public interface Environment extends KnightAdvancer.Environment
    {
        /** Returns the actor with the given id, or null if there is none. */
        public Actor getActor (int id);

        /**
         * Returns the nearest actor that the source may target within the given distance and
         * angle of its heading, or null if there is none.
         */
        public Actor findNearestTarget (Mobile source, float maxDist, float maxAngle,
            int timestamp);
    }

    public DungeoneerAdvancer (Environment env, Dungeoneer dungeoneer, int timestamp)
    {
        super(env, dungeoneer, timestamp);
    }
}
