package com.garrotia.projectx.dungeon.config;

import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.projectx.config.ProjectXTargetConfig;
import com.garrotia.tudey.config.TargetConfig;

/**
 * An extension of #ProjectXTargetConfig for the dungeon.
 */
@EditorTypes({ DungeonTargetConfig.PartyMembers.class,
               DungeonTargetConfig.PartyLeader.class,
               DungeonTargetConfig.Health.class,
               DungeonTargetConfig.LowestHealth.class,
               DungeonTargetConfig.HighestHealth.class,
               DungeonTargetConfig.Lift.class })
public abstract class DungeonTargetConfig extends ProjectXTargetConfig
{
    /**
     * Returns a list of the spirits in the occupant's party.
     */
    public static class PartyMembers extends DungeonTargetConfig
    {
        /** The occupant who owns the party. */
        @Editable
        public TargetConfig target = new TargetConfig.Source();

        /** Whether or not to include dead party members in the list. */
        @Editable
        public boolean dead = false;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "DungeonTargetLogic$PartyMembers";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // Only the nested target is invalidated; these configs hold no cached state of their
            // own.
            target.invalidate();
        }
    }

    /**
     * Returns the leader of the source's party.
     */
    public static class PartyLeader extends DungeonTargetConfig
    {
        /** The actor whose party leader to return. */
        @Editable
        public TargetConfig target = new TargetConfig.Source();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "DungeonTargetLogic$PartyLeader";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // Forwards invalidation so the nested target's cached data is refreshed.
            target.invalidate();
        }
    }

    /**
     * Base class for health target configs.
     */
    public static abstract class BaseHealth extends DungeonTargetConfig
    {
        /** The reference target. */
        @Editable
        public TargetConfig target = new TargetConfig.Source();

        /** Whether or not to base the comparison on percent health. */
        @Editable
        public boolean percent = true;

        @Override // documentation inherited
        public void invalidate ()
        {
            // Shared by Health, HighestHealth and LowestHealth so each forwards to its reference
            // target.
            target.invalidate();
        }
    }

    /**
     * Returns the target if its health is below or above the given amount.
     */
    public static class Health extends BaseHealth
    {
        /** Whether to test lte (below) or gte (above). */
        @Editable(hgroup="h")
        public boolean below = true;

        /** The amount of health. */
        @Editable(min=0, hgroup="h")
        public float health = 0f;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // With percent set, health is compared as a fraction of maximum instead of an absolute
            // amount.
            return "com.garrotia.projectx.dungeon.server.logic." +
                "DungeonTargetLogic$Health";
        }
    }

    /**
     * Returns the target if the source has the highest health of all party
     * members.
     */
    public static class HighestHealth extends BaseHealth
    {
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // Compares health across the source's party members.
            return "com.garrotia.projectx.dungeon.server.logic." +
                "DungeonTargetLogic$HighestHealth";
        }
    }

    /**
     * Returns the target if the source has the lowest health of all party
     * members.
     */
    public static class LowestHealth extends BaseHealth
    {
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // Mirrors HighestHealth with the opposite comparison.
            return "com.garrotia.projectx.dungeon.server.logic." +
                "DungeonTargetLogic$LowestHealth";
        }
    }

    /**
     * Returns the source if the source is co-located with the target.
     */
    public static class Lift extends DungeonTargetConfig
    {
        /** The actor whose lift to return. */
        @Editable
        public TargetConfig target = new TargetConfig.Source();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "DungeonTargetLogic$Lift";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // Forwards invalidation to the nested target, as the other target configs do.
            target.invalidate();
        }
    }
}
