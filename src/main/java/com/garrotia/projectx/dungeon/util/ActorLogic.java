package com.garrotia.projectx.dungeon.util;

import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.util.KnightAdvancer;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.data.actor.Mobile;

/**
 * The logic that moves a player's knight in a dungeon, shared by the server and the client's
 * prediction (see {@link DungeoneerAdvancer}, the name most callers use).
 */
public class ActorLogic extends KnightAdvancer
{
    /**
     * The dungeon in which the knight moves.
     */
    public interface ActorLogicHost extends KnightAdvancer.Environment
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

    /**
     * The host must supply actor lookup and targeting as well as the environment that
     * KnightAdvancer needs.
     */
    public ActorLogic (ActorLogicHost host, Dungeoneer dungeoneer, int timestamp)
    {
        // Adds no behaviour of its own. All movement comes from KnightAdvancer.
        super(host, dungeoneer, timestamp);
    }
}
