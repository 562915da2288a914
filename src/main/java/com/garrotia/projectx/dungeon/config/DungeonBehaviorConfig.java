package com.garrotia.projectx.dungeon.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.projectx.config.ProjectXBehaviorConfig;
import com.garrotia.tudey.config.BehaviorConfig;
import com.garrotia.tudey.config.ConditionConfig;
import com.garrotia.tudey.config.HandlerConfig;
import com.garrotia.tudey.config.TagConfig;
import com.garrotia.tudey.config.TargetConfig;
import com.garrotia.util.DeepObject;

/**
 * Holds dungeon-specific behaviors.
 */
@EditorTypes({
    // Lists the behavior types offered in the editor; a new behavior must be added here to be
    // selectable.
    DungeonBehaviorConfig.Targeting.class,
    DungeonBehaviorConfig.Cascading.class,
    DungeonBehaviorConfig.Attack.class,
    DungeonBehaviorConfig.Dodging.class })
public class DungeonBehaviorConfig extends ProjectXBehaviorConfig
{
    /** An option for acquiring another actor that has been damaged. */
    public static enum AcquireDamagers { ALWAYS, WHEN_VICTIMLESS, NEVER }

    /**
     * Waits until the target actor falls within range.
     */
    public static class Targeting extends BehaviorConfig.Evaluating
    {
        /** The behavior to use as a routine if a target is active. */
        @Editable(nullable=true)
        public ConfigReference<BehaviorConfig> routine;

        /** The target type to acquire. */
        @Editable
        public TargetConfig acquire = new TargetConfig.Intersecting();

        /** Whether or not the targeted behavior may override the acquired target with whatever
         * last damaged the "normal" target. */
        @Editable
        public AcquireDamagers acquireDamagers = AcquireDamagers.ALWAYS;
        
        /** Hit acquire weight. */
        @Editable(step=0.01, hgroup="w")
        public float hitWeight = 10f;

        /** Damage acquire weight. */
        @Editable(step=0.01, hgroup="w")
        public float damageWeight = 10f;

        /** Distance acquire weight. */
        @Editable(step=0.01, hgroup="w")
        public float distanceWeight = -1f;

        /** Whether or not to acquire a dead target */
        @Editable(hgroup="a")
        public boolean acquireDead;
        
        /** Min hits before targeting; minimum damage to be considered attack target. */
        @Editable(min=0, hgroup="a")
        public int minHitToTarget = 0;

        /** Flags for what to target. */
        @Editable(editor="mask", mode="damage")
        public int damageFlags = 0;

        /** Actor filter for including targets */
        @Editable
        public TagConfig includeTargets = new TagConfig();

        /** Actor filter for excluding targets */
        @Editable
        public TagConfig excludeTargets = new TagConfig();

        /** The target action to perform on acquisition. */
        @Editable
        public TargetActionConfig targetAction = new TargetActionConfig.PathAttack();

        /** The condition to trigger release. */
        @Editable
        public ConditionConfig release = new ConditionConfig.Any();

        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            // Server logic is named by its binary class name, with $ for the nested class, so
            // renaming or moving that class requires changing this string.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonBehaviorLogic$Targeting";
        }

        // documentation inherited
        @Override
        public void invalidate ()
        {
            // The nested configs are held directly rather than by reference, so each must be
            // invalidated along with this one.
            super.invalidate();
            acquire.invalidate();
            release.invalidate();
            targetAction.invalidate();
        }
    }

    /**
     * Selects and evaluates another behavior depending on conditions.
     */
    public static class Cascading extends BehaviorConfig.Evaluating
    {
        /** The cascade options. */
        @Editable
        public CascadeOption[] cascades = new CascadeOption[0];

        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            // The logic class is named as a string, with $ marking the nested class.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonBehaviorLogic$Cascading";
        }
    }

    /**
     * Does a single attack.
     */
    public static class Attack extends BehaviorConfig.Original
    {
        /** The attack action to use. */
        @Editable(hgroup="a")
        public int attack;

        /** Whether to clear/stop movement. */
        @Editable(hgroup="a")
        public boolean stop = true;

        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            // The logic class is named as a string, with $ marking the nested class.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonBehaviorLogic$Attack";
        }
    }

    /**
     * Dodges while running an optional routine behavior.
     */
    public static class Dodging extends BehaviorConfig.Evaluating
    {
        /** The routine behavior, if any. */
        @Editable(nullable=true)
        public ConfigReference<BehaviorConfig> behavior;

        /** The intersection shape used for dodging. */
        @Editable
        public HandlerConfig.IntersectionShape intersectionShape = new HandlerConfig.DefaultShape();

        /** The minimum interval between dodges, in ms. */
        @Editable
        public int minDodgeInterval = 1000;

        /** Optional dodge list for pre-defined dodge angles and attacks. */
        @Editable
        public DodgeEntry[] dodges = new DodgeEntry[0];

        // documentation inherited
        @Override
        public String getLogicClassName ()
        {
            // The logic class is named as a string, with $ marking the nested class.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonBehaviorLogic$Dodging";
        }
    }

    /**
     * Specifies a condition and the behavior that should be evaluated as a result.
     */
    public static class CascadeOption extends DeepObject
        implements Exportable
    {
        /** The condition to satisfy. */
        @Editable
        public ConditionConfig condition = new ConditionConfig.Always();

        /** The behavior to perform if the condition is satisfied. */
        @Editable(nullable=true)
        public ConfigReference<BehaviorConfig> behavior;
    }

    /**
     * A single dodge direction and an attack to trigger on this direction being dodged.
     */
    public static class DodgeEntry extends DeepObject
        implements Exportable
    {
        /** The obstacle direction from which to conduct a dodge. */
        @Editable(min=0, scale=Math.PI / 180, hgroup="d")
        public float direction = 0f;

        /** The dodge attack to perform in response to an obstacle on this ray. */
        @Editable(hgroup="d")
        public int attack;
    }
}
