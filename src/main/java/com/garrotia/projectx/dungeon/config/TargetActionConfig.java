package com.garrotia.projectx.dungeon.config;

import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.tudey.config.ConditionConfig;
import com.garrotia.util.DeepObject;

/**
 * An action to perform against a target.
 */
@EditorTypes({
    // Only these actions can be picked in the editor. WeightedAction is left out and is reached
    // only through RandomAction.
    TargetActionConfig.SimpleAttack.class, TargetActionConfig.PathAttack.class,
    TargetActionConfig.TrackAttack.class, TargetActionConfig.StraightAttack.class,
    TargetActionConfig.Flee.class, TargetActionConfig.RandomAction.class,
    TargetActionConfig.ChargeAttack.class
})
public abstract class TargetActionConfig extends DeepObject
    implements Exportable
{
    /**
     * Base attack actions.
     */
    public static abstract class AttackAction extends TargetActionConfig
    {
        /** The attack indices to use for attacks. */
        @Editable
        public int[] attacks = { 0 };
    }

    /**
     * A basic attack with a minimum interval between attacks.
     */
    public static class SimpleAttack extends AttackAction
    {
        /** The minimum interval between attacks. */
        @Editable(min=0, hgroup="m")
        public int minAttackInterval = 1000;

        @Override
        public String getLogicClassName ()
        {
            // The returned name must match the nested server logic class.
            return "com.garrotia.projectx.dungeon.server.logic." +
                "TargetActionLogic$SimpleAttack";
        }
    }

    /**
     * A base class for all actions that involve some sort of longer-term path following.
     */
    public static class PathAttack extends SimpleAttack
    {
        /** The maximum attack distance. */
        @Editable(step=0.01, hgroup="m")
        public float maxAttackDistance = 0.85f;

        /** If true, the final turn of the attack path will face the attack target. */
        @Editable
        public boolean attackFacesTarget = true;

        /** The maximum turn rate, in radians (edited in degrees). */
        @Editable(min=0, scale=0.017453292519943295, hgroup="t")
        public float turnRate = 0f;

        /** The turn snap, in radians (edited in degrees). */
        @Editable(min=0, scale=0.017453292519943295, hgroup="t")
        public float turnSnap = 0f;

        /**
         * A turnRate or turnSnap of 0 is the default; the editor shows them in degrees and stores
         * radians.
         */
        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "TargetActionLogic$PathAttack";
        }
    }

    /**
     * An attack variant that will follow a tracking path to the target.
     */
    public static class TrackAttack extends PathAttack
    {
        /** The minimum attack distance. */
        @Editable(step=0.01)
        public float minAttackDistance = 0f;

        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "TargetActionLogic$TrackAttack";
        }
    }

    /**
     * An attack that travels in a straight line.
     */
    public static class StraightAttack extends PathAttack
    {
        /** The max length that the attack will travel, before stopping. */
        @Editable
        public int maxLength = 1000;

        /** The maximum speed of the attacker. */
        @Editable(min=0, step=0.01)
        public float attackSpeed = 0f;

        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "TargetActionLogic$StraightAttack";
        }
    }

    /**
     * An attack that charges at the target after a warmup.
     */
    public static class ChargeAttack extends PathAttack
    {
        /** The amount of time to stop before dashing for the attack. */
        @Editable(hgroup="t")
        public int warmup = 0;

        /** The max length that the attack will travel, before stopping. */
        @Editable(hgroup="t")
        public int maxLength = 1000;

        /** The maximum speed of the attacker. */
        @Editable(min=0, step=0.01)
        public float attackSpeed = 0f;

        /** The attack indices to use for the charge. */
        @Editable
        public int[] chargeAttacks = {0};

        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "TargetActionLogic$ChargeAttack";
        }
    }

    /**
     * Fleeing action.
     */
    public static class Flee extends TargetActionConfig
    {
        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "TargetActionLogic$Flee";
        }
    }

    /**
     * A collection of randomly weighted actions.
     */
    public static class RandomAction extends TargetActionConfig
    {
        /** The weighted actions. */
        @Editable
        public WeightedAction[] actions = new WeightedAction[0];

        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "TargetActionLogic$RandomAction";
        }

        @Override
        public void invalidate ()
        {
            // Invalidation cascades to every weighted entry. An empty array does nothing.
            for (WeightedAction action : actions) {
                action.invalidate();
            }
        }
    }

    /**
     * A mapping of weight function and the action to perform.
     */
    public static class WeightedAction extends TargetActionConfig
    {
        /** The root weight function. */
        @Editable
        public Weight root = new ConstantWeight();

        /** The action being proposed. */
        @Editable
        public TargetActionConfig action = new PathAttack();

        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "TargetActionLogic$WeightedAction";
        }

        @Override
        public void invalidate ()
        {
            // Both the weight function and the nested action are invalidated, so caches in either
            // subtree get cleared.
            root.invalidate();
            action.invalidate();
        }
    }

    /**
     * Function for determining a weight.
     */
    @EditorTypes({
        ConstantWeight.class, ConditionalWeight.class, SwitchWeight.class
    })
    public static abstract class Weight extends DeepObject
        implements Exportable
    {
        /**
         * Get the name of the logic class for this weight.
         */
        public abstract String getLogicClassName ();

        /**
         * Invalidates any cached values.
         */
        public void invalidate ()
        {
            // nothing by default
        }
    }

    /**
     * A weight that is constant.
     */
    public static class ConstantWeight extends Weight
    {
        /** The weight. */
        @Editable
        public float weight = 0;

        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "TargetActionLogic$ConstantWeight";
        }
    }

    /**
     * A weight dependent on a tudey condition.
     */
    public static class ConditionalWeight extends Weight
    {
        /** The condition to test. Success/fail determines the weight */
        @Editable
        public ConditionConfig condition = new ConditionConfig.Tagged();

        /** The weight to use if the condition succeeds. */
        @Editable(hgroup="w")
        public float successWeight = 0;

        /** The weight to use if the condition fails. */
        @Editable(hgroup="w")
        public float failWeight = 0;

        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "TargetActionLogic$ConditionalWeight";
        }

        @Override
        public void invalidate ()
        {
            // The condition may cache values, so invalidation is passed on to it.
            condition.invalidate();
        }
    }

    /**
     * A weight dependent on a set cases.
     */
    public static class SwitchWeight extends Weight
    {
        /** The cases to test. */
        @Editable
        public Case[] cases = new Case[0];

        /** The default weight used. */
        @Editable
        public float defaultWeight = 0;

        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "TargetActionLogic$SwitchWeight";
        }

        @Override
        public void invalidate ()
        {
            // Only the case conditions are invalidated. The weights are plain values with nothing
            // cached.
            for (Case c : cases) {
                c.condition.invalidate();
            }
        }
    }

    /**
     * Switch case.
     */
    public static class Case
        implements Exportable
    {
        /** The condition. */
        @Editable
        public ConditionConfig condition = new ConditionConfig.Tagged();

        /** The weight. */
        @Editable
        public float weight = 0f;
    }

    /**
     * Get the name of the logic class for this action.
     */
    public abstract String getLogicClassName ();

    /**
     * Invalidates any cached values.
     */
    public void invalidate ()
    {
        // nothing by default
    }
}
