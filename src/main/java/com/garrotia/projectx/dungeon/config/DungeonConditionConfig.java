package com.garrotia.projectx.dungeon.config;

import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.projectx.config.ProjectXConditionConfig;
import com.garrotia.tudey.config.TargetConfig;

/**
 * Contains dungeon-specific conditions.
 */
@EditorTypes({
    // Lists the condition types offered in the editor; MonsterBase is abstract and so is left out.
    DungeonConditionConfig.PartyLeader.class,
    DungeonConditionConfig.HasKey.class,
    DungeonConditionConfig.HasLift.class,
    DungeonConditionConfig.IsLevel.class,
    DungeonConditionConfig.Health.class,
    DungeonConditionConfig.IsDepth.class,
    DungeonConditionConfig.IsSpawnType.class,
    DungeonConditionConfig.MonsterHasItem.class,
    DungeonConditionConfig.MonsterAttack.class })
public abstract class DungeonConditionConfig extends ProjectXConditionConfig
{
    /**
     * Checks if the target actor is the leader of its party.
     */
    public static class PartyLeader extends DungeonConditionConfig
    {
        /** The target actor. */
        @Editable
        public TargetConfig target = new TargetConfig.Source();

        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            // The logic class is named as a string, so it must match the server class's binary
            // name.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonConditionLogic$PartyLeader";
        }

        // documentation inherited
        @Override
        public void invalidate ()
        {
            // Only the target config is invalidated here; the superclass invalidate is not called.
            target.invalidate();
        }
    }

    /**
     * Checks if, and optionally consumes, a key.
     */
    public static class HasKey extends DungeonConditionConfig
    {
        /** The target actor. */
        @Editable
        public TargetConfig target = new TargetConfig.Source();

        /** Consume the key? */
        @Editable
        public boolean consume = false;

        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            // The logic class is named as a string, so it must match the server class's binary
            // name.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonConditionLogic$HasKey";
        }

        // documentation inherited
        @Override
        public void invalidate ()
        {
            // The target config is held directly, so it must be invalidated with this condition.
            target.invalidate();
        }
    }

    /**
     * Checks if the target (or party) has the signaled lift.
     */
    public static class HasLift extends DungeonConditionConfig
    {
        /** The target actor. */
        @Editable
        public TargetConfig target = new TargetConfig.Source();

        /** Which lift to check */
        @Editable
        public String liftSignal = "(lift signal)";

        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            // The logic class is named as a string, so it must match the server class's binary
            // name.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonConditionLogic$HasLift";
        }

        // documentation inherited
        @Override
        public void invalidate ()
        {
            // The target config is held directly, so it must be invalidated with this condition.
            target.invalidate();
        }
    }

    /**
     * Checks if the sender is within the given level range.
     */
    public static class IsLevel extends DungeonConditionConfig
    {
        /** Lower bound. */
        @Editable(min=1, hgroup="m")
        public int minLevel = 1;

        /** Upper bound. */
        @Editable(min=1, hgroup="m")
        public int maxLevel = 99;

        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            // The editor keeps both bounds at 1 or more, but nothing here keeps minLevel at or
            // below maxLevel.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonConditionLogic$IsLevel";
        }

    }

    /**
     * Checks if the actor's health falls within or outside a particular range.
     */
    public static class Health extends DungeonConditionConfig
    {
        /** The target actor. */
        @Editable
        public TargetConfig target = new TargetConfig.Source();

        /** Whether to check below or above the given health value. */
        @Editable(hgroup="e")
        public boolean below = true;

        /** Whether the provided health is normalized or not. */
        @Editable(hgroup="e")
        public boolean percent = true;

        /** The health value. */
        @Editable(min=0)
        public float health;

        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            // The meaning of health depends on percent, and whether it is a lower or upper limit
            // depends on below.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonConditionLogic$Health";
        }
    }

    /**
     * Checks if the sender's dungeon depth is within the given range.
     */
    public static class IsDepth extends DungeonConditionConfig
    {
        /** Lower bound. */
        @Editable(min=0, hgroup="m")
        public int minDepth = 0;

        /** Upper bound. */
        @Editable(min=0, hgroup="m")
        public int maxDepth = 99;

        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            // The editor keeps both bounds at 0 or more, but nothing here keeps minDepth at or
            // below maxDepth.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonConditionLogic$IsDepth";
        }
    }

    /**
     * Checks the spawn type of the sender.
     */
    public static class IsSpawnType extends DungeonConditionConfig
    {
        /** The spawn type signal. */
        @Editable
        public String spawnType;

        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            // spawnType has no default, so it stays null until it is set in the editor.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonConditionLogic$IsSpawnType";
        }
    }

    /**
     * Abstract base class for monster conditions.
     */
    public static abstract class MonsterBase extends DungeonConditionConfig
    {
        /** The target actor. */
        @Editable
        public TargetConfig target = new TargetConfig.Source();
    }

    /**
     * Checks if the monster has an item.
     */
    public static class MonsterHasItem extends MonsterBase
    {
        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            // The target field and its default come from MonsterBase.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonConditionLogic$MonsterHasItem";
        }
    }

    /**
     * Check the attack the actor is currently performing.
     */
    public static class MonsterAttack extends MonsterBase
    {
        /** The attack indices. */
        @Editable
        public int[] attacks = new int[0];

        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            // With the default empty attacks array, no attack indices are listed.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonConditionLogic$MonsterAttack";
        }
    }
}
