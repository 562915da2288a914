package com.garrotia.projectx.dungeon.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ConfigReferenceSet;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.gui.config.UserInterfaceConfig;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.dungeon.client.sprite.StatusConditionSprite;
import com.garrotia.projectx.dungeon.data.StatusCodes;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.shape.config.ShapeConfig;
import com.garrotia.tudey.util.TudeyContext;
import com.garrotia.util.DeepObject;

/**
 * The configuration of a status condition (stun, poison, sleep, etc).
 */
public class StatusConditionConfig extends ParameterizedConfig
    implements StatusCodes
{
    /**
     * The type of status change.
     */
    public enum StatusChange
    {
        /**
         * Order matters: merge() keeps whichever constant is declared later, so NEGATIVE outranks
         * POSITIVE, which outranks NONE. Reordering these changes every merge result.
         */
        NONE, POSITIVE, NEGATIVE;

        /**
         * Merges this status with another and returns the merge result.
         */
        public StatusChange merge (StatusChange other)
        {
            // Ties go to other, which is the same constant, so merging a value with itself returns
            // that value. Example: POSITIVE.merge(NEGATIVE) and NEGATIVE.merge(POSITIVE) both give
            // NEGATIVE.
            return ordinal() > other.ordinal() ? this : other;
        }
    }

    /**
     * Contains the implementation of the status condition.
     */
    @EditorTypes(
    {
            // This list decides which implementations the editor offers. A new subclass that is
            // not added here cannot be chosen in the editor.
            Original.class, Derived.class, Stun.class, Poison.class, Resist.class, Fire.class, Freeze.class,
            Shock.class, Curse.class, Sleep.class, Buff.class, Grab.class, Expires.class, Shield.class
    })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        /**
         * Returns the set of references used for update monitoring.
         */
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            // nothing by default
        }

        /**
         * Retrieves the original implementation, or <code>null</code> if unavailable.
         */
        public abstract Original getOriginal (ConfigManager cfgmgr);

        /**
         * Returns the sprite implementation.
         */
        public abstract StatusConditionSprite.Implementation getSpriteImplementation (
                TudeyContext ctx, Scope scope, StatusConditionSprite.Implementation oimpl);
    }

    /**
     * Defines the default implementation.
     */
    public static class Original extends Implementation
    {
        /** The flags used to determine whether we are shadowed by another status. */
        @Editable(editor="mask", mode="status", hgroup="f")
        public int flags;

        /** The flags that we use to shadow other statuses. */
        @Editable(editor="mask", mode="status", hgroup="f")
        public int mask;

        /** The status power. */
        @Editable(min=0, hgroup="p")
        public int power;

        /** The status power selector. */
        @Editable(hgroup="p")
        public StatusCodes.StatusPower statusPower = StatusPower.CUSTOM;

        /** The chance of inflicting this status. */
        @Editable(min=0, max=1, step=0.01, hgroup="c")
        public float chance;

        /** The chance selector. */
        @Editable(hgroup="c")
        public StatusCodes.StatusChance statusChance = StatusChance.CUSTOM;

        /** The minimum status duration. */
        @Editable(hgroup="d")
        public int minDuration = 1000;

        /** The maximum status duration. */
        @Editable(hgroup="d")
        public int maxDuration = 10000;

        /** The monster status duration multiplier. */
        @Editable(hgroup="d", min=0)
        public float monsterDurationMultiplier = 1;

        /** The type of this status condition. */
        @Editable
        public StatusChange statusChange = StatusChange.NEGATIVE;

        /** The sprite implementation. */
        @Editable
        public StatusConditionSpriteConfig sprite = new StatusConditionSpriteConfig.Default();

        /** The icon used to display this status in the HUD. */
        @Editable(nullable=true)
        public ConfigReference<UserInterfaceConfig> icon;

        /** The signaling interval. */
        @Editable(min=0)
        public int signalInterval;

        /** The signal to fire when the event triggers. */
        @Editable
        public ActionConfig.Signal signal = new ActionConfig.Signal();

        /** The damage scale to use for damaging shields. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> shieldDamage;

        /**
         * Returns the set of assets that need to be preloaded for this status condition.
         */
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Only the sprite and the signal are preloaded here. Subclasses that hold further
            // assets override this and must call super first so these two stay included.
            sprite.getPreloads(cfgmgr, preloads);
            signal.getPreloads(cfgmgr, preloads);
        }

        /**
         * Returns the name of the logic class for this condition.
         */
        public String getLogicClassName ()
        {
            // Subclasses override this to point at their own nested logic class. The string must
            // match the server class name exactly, since the name is not checked here.
            return "com.garrotia.projectx.dungeon.server.logic.StatusConditionLogic";
        }

        /**
         * Checks whether this status conflicts with the specified one.
         */
        public boolean isConflicting (Original other, int power)
        {
            // Conflict needs both conditions. Our flags must overlap the other status's mask, and
            // our resolved power must be strictly greater than the given power; equal power never
            // conflicts. Example: flags 0b0101 with mask 0b0100 overlap, so power 3 against 2
            // conflicts, but 3 against 3 does not.
            return (flags & other.mask) != 0 && getPower() > power;
        }

        /**
         * Returns the status power.
         */
        public int getPower ()
        {
            // The selector may turn the raw power field into a preset value. Compare on
            // getPower(), not on the field.
            return statusPower.power(power);
        }

        /**
         * Returns the chance of inflicting the status.
         */
        public float getChance ()
        {
            // As with power, the chance selector decides whether the raw chance field is used.
            return statusChance.chance(chance);
        }

        // documentation inherited
        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            // An Original is its own end of any chain of Derived references.
            return this;
        }

        // documentation inherited
        @Override
        public StatusConditionSprite.Implementation getSpriteImplementation (
                TudeyContext ctx, Scope scope, StatusConditionSprite.Implementation oimpl)
        {
            return sprite.getImplementation(ctx, scope, oimpl);
        }
    }

    /**
     * Defines an implementation that refers to another status.
     */
    public static class Derived extends Implementation
    {
        /** The status effect to which we refer. */
        @Editable(nullable=true)
        public ConfigReference<StatusConditionConfig> statusCondition;

        /**
         * A Derived tracks its target, so edits to the referenced status can trigger an update of
         * this config.
         */
        @Override // documentation inherited
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            refs.add(StatusConditionConfig.class, statusCondition);
        }

        @Override // documentation inherited
        public Original getOriginal (ConfigManager cfgmgr)
        {
            // statusCondition may be null or may name a missing config. Either case returns null
            // here rather than throwing.
            StatusConditionConfig config = cfgmgr.getConfig(
                    StatusConditionConfig.class, statusCondition);
            // Resolution recurses through the target's implementation. A chain of Derived
            // references that loops back on itself would recurse with no end.
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }

        @Override // documentation inherited
        public StatusConditionSprite.Implementation getSpriteImplementation (
                TudeyContext ctx, Scope scope, StatusConditionSprite.Implementation oimpl)
        {
            // This resolves the same reference as getOriginal, through the context's config
            // manager, and returns null when it is missing.
            StatusConditionConfig config = ctx.getConfigManager().getConfig(
                    StatusConditionConfig.class, statusCondition);
            return (config == null) ? null : config.getSpriteImplementation(ctx, scope, oimpl);
        }
    }

    /**
     * Defines the stun status.
     */
    public static class Stun extends Original
    {
        /** The minimum speed reduction. */
        @Editable(min=0, max=1, step=0.01, hgroup="s")
        public float minSpeedReduction = 0.4f;

        /** The maximum speed reduction. */
        @Editable(min=0, max=1, step=0.01, hgroup="s")
        public float maxSpeedReduction = 0.6f;

        /**
         * Stun keeps the base conflict rule and the base preloads.
         */
        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "StatusConditionLogic$StunLogic";
        }
    }

    /**
     * Defines the poison status.
     */
    public static class Poison extends Original
    {
        /** The minimum attack reduction. */
        @Editable(min=0, max=1, step=0.01, hgroup="s")
        public float minAttackReduction = 0.15f;

        /** The maximum attack reduction. */
        @Editable(min=0, max=1, step=0.01, hgroup="s")
        public float maxAttackReduction = 0.65f;

        /** The minimum defense reduction. */
        @Editable(min=0, max=1, step=0.01, hgroup="d")
        public float minDefenseReduction = 0.15f;

        /** The maximum defense reduction. */
        @Editable(min=0, max=1, step=0.01, hgroup="d")
        public float maxDefenseReduction = 0.65f;

        /** The minimum heal modifier. */
        @Editable(step=0.01, hgroup="h")
        public float minHealModifier = -0.1f;

        /** The maximum heal modifier. */
        @Editable(step=0.01, hgroup="h")
        public float maxHealModifier = -0.5f;

        /** The effect to apply when the poison runs its course. */
        @Editable(nullable=true)
        public ConfigReference<StatusConditionConfig> finishedStatus;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "StatusConditionLogic$PoisonLogic";
        }

        /**
         * The finished status is preloaded both as a config and through its resolved Original's
         * own assets, so its sprite and signal load ahead of time too.
         */
        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            super.getPreloads(cfgmgr, preloads);
            // finishedStatus is nullable, and the config preloadable is added even when it is
            // null.
            preloads.add(new Preloadable.Config(StatusConditionConfig.class, finishedStatus));
            StatusConditionConfig config = cfgmgr.getConfig(
                    StatusConditionConfig.class, finishedStatus);
            // A missing or unresolvable follow-up status is skipped. Its assets are then simply
            // not preloaded.
            Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            if (original != null) {
                // If a finished status chains back to this poison, this call recurses into the
                // same preload again and again.
                original.getPreloads(cfgmgr, preloads);
            }
        }
    }

    /**
     * Defines the resist status.
     */
    public static class Resist extends Original
    {
        /** The resist duration. */
        @Editable(min=0)
        public int duration;

        /**
         * Resist adds only a duration and keeps the base conflict rule.
         */
        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "StatusConditionLogic$ResistLogic";
        }
    }

    /**
     * Defines the fire status.
     */
    public static class Fire extends Original
    {
        /** The interval between damage ticks. */
        @Editable(hgroup="a")
        public int damageInterval = 2000;

        /** The fire damage scale. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> damageStart;

        /** The fire damage scale. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> damageEnd;

        /** How fire spreads on to new monsters. */
        @Editable
        public DamageConfig.ExclusiveStatus fireSpread = new DamageConfig.ExclusiveStatus();

        /**
         * Fire spread can apply another status, so its assets are preloaded with the fire sprite.
         */
        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            super.getPreloads(cfgmgr, preloads);
            fireSpread.getPreloads(cfgmgr, preloads);
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "StatusConditionLogic$FireLogic";
        }
    }

    /**
     * Defines the freeze status.
     */
    public static class Freeze extends Original
    {
        /** The types of damage that will unfreeze the monster. */
        @Editable(editor="mask", mode="damage", hgroup="d")
        public int damageMask = 2;

        /** The safe health scale. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> healthStart;

        /** The safe health scale. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> healthEnd;

        /** The unfreeze damage scale. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> damageStart;

        /** The unfreeze damage scale. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> damageEnd;

        /**
         * The health and damage scales are not preloaded here; only the inherited sprite and
         * signal are.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "StatusConditionLogic$FreezeLogic";
        }
    }

    /**
     * Defines the shock status.
     */
    public static class Shock extends Original
    {
        /** The minimum interval between defense spasms. */
        @Editable(min=0, hgroup="s")
        public int minSpasmInterval = 1000;

        /** The maximum interval between defense spasms. */
        @Editable(min=0, hgroup="s")
        public int maxSpasmInterval = 4000;

        /** The minimum duration of a defense spasm. */
        @Editable(min=0, hgroup="d")
        public int minSpasmDuration = 500;

        /** The maximum duration of a defense spasm. */
        @Editable(min=0, hgroup="d")
        public int maxSpasmDuration = 2000;

        /** The minimum defense debuff. */
        @Editable(min=0, max=1, step=0.01, hgroup="a")
        public float minDefenseDebuff = 0.15f;

        /** The maximum defense debuff. */
        @Editable(min=0, max=1, step=0.01, hgroup="a")
        public float maxDefenseDebuff = 0.45f;

        /** Expansion of the arc shape for collision purposes. */
        @Editable(min=0, step=0.01, hgroup="d")
        public float arcExpand = 1f;

        /** The collision flags of the arc shape. */
        @Editable(editor="mask", mode="collision", hgroup="d")
        public int arcCollisionMask = 1;

        /** The shape to test for arc collisions. */
        @Editable
        public ShapeConfig arcShape = new ShapeConfig.Circle();

        /** The parameters of the arc damage. */
        @Editable
        public DamageConfig arcDamage = new DamageConfig.DepthScale();

        /** The arc damage parameters for attacks from monsters. */
        @Editable
        public DamageConfig monsterArcDamage = new DamageConfig.DepthScale();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "StatusConditionLogic$ShockLogic";
        }

        /**
         * Only arcDamage is preloaded; monsterArcDamage adds nothing to the preload set.
         */
        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            super.getPreloads(cfgmgr, preloads);
            arcDamage.getPreloads(cfgmgr, preloads);
        }
    }

    /**
     * Defines the curse status.
     */
    public static class Curse extends Original
    {
        /** The minimum number of weapons to curse. */
        @Editable(min=0, hgroup="w")
        public int minCurseWeapons = 1;

        /** The maximum number of weapons to curse. */
        @Editable(min=0, hgroup="w")
        public int maxCurseWeapons = 4;

        /** The minimum number of pickups to curse. */
        @Editable(min=0, hgroup="p")
        public int minCursePickups = 1;

        /** The maximum number of pickups to curse. */
        @Editable(min=0, hgroup="p")
        public int maxCursePickups = 5;

        /** The damage scale at the start. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> damageStart;

        /** The damage scale at the end. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> damageEnd;

        /** The maximum damage to apply when the effect runs its course. */
        @Editable(hgroup="c")
        public int maxCurseDamage = 120;

        /** The damage to apply when the effect runs its course. */
        @Editable
        public DamageConfig.Unblockable damage = new DamageConfig.Unblockable();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "StatusConditionLogic$CurseLogic";
        }

        /**
         * The curse damage is preloaded so its assets are ready when the curse runs its course.
         */
        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            super.getPreloads(cfgmgr, preloads);
            damage.getPreloads(cfgmgr, preloads);
        }
    }

    /**
     * Defines the sleep status.
     */
    public static class Sleep extends Original
    {
        /** The health regeneration period. */
        @Editable(min=0, hgroup="t")
        public int healthRegenInterval = 2000;

        /** The health regeneration delay. */
        @Editable(min=0, hgroup="t")
        public int healthRegenDelay = 4000;

        /** The minimum health regeneration. */
        @Editable(min=0, hgroup="h")
        public int minHealthRegen = 10;

        /** The maximum health regeneration. */
        @Editable(min=0, hgroup="h")
        public int maxHealthRegen = 30;

        /** The minimum wake damage. */
        @Editable(min=0, hgroup="d")
        public int minWakeDamage = 40;

        /** The maximum wake damage. */
        @Editable(min=0, hgroup="d")
        public int maxWakeDamage = 120;

        /** The wake damage scale. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> wakeDamageStart;

        /** The wake damage scale. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> wakeDamageEnd;

        /** The effect to apply when this status runs its course. */
        @Editable(nullable=true)
        public ConfigReference<StatusConditionConfig> finishedStatus;

        /**
         * Unlike Poison, this finishedStatus is not preloaded, because getPreloads is not
         * overridden.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "StatusConditionLogic$SleepLogic";
        }

        @Override // documentation inherited
        public boolean isConflicting (Original other, int power)
        {
            // Any other Sleep conflicts regardless of flags, mask or power.
            return (other instanceof Sleep) || super.isConflicting(other, power);
        }
    }

    /**
     * Defines the buff status.
     */
    public static class Buff extends Original
    {
        /** The modifier to apply to the outgoing damage. */
        @Editable
        public float damageModifier;

        /** The modifier to apply to the incoming damage. */
        @Editable
        public float defenseModifier;

        /** The source of the buff.  Buffs only shadow other buffs from the same source. */
        @Editable
        public String source = "";

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "StatusConditionLogic$BuffLogic";
        }

        @Override // documentation inherited
        public boolean isConflicting (Original other, int power)
        {
            // Against non-buffs the base rule applies unchanged.
            if (!(other instanceof Buff)) {
                return super.isConflicting(other, power);
            }
            // Against another Buff, the base rule must hold and the sources must be equal. Buffs
            // from different sources therefore never conflict.
            return super.isConflicting(other, power) &&
                (!(other instanceof Buff) || source.equals(((Buff)other).source));
        }
    }

    /**
     * Defines the grab status.
     */
    public static class Grab extends Original
    {
        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "StatusConditionLogic$GrabLogic";
        }

        @Override // documentation inherited
        public boolean isConflicting (Original other, int power)
        {
            // Only another Grab conflicts. Flags, mask and power are ignored entirely.
            return (other instanceof Grab);
        }
    }

    /**
     * Defines a status that performs an action when it expires.
     */
    public static class Expires extends Original
    {
        /** The finished action configuration. */
        @Editable
        public ActionConfig finishedAction = new ActionConfig.SpawnActor();

        // documentation inherited
        @Override
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The finished action's assets are preloaded along with the sprite and signal.
            super.getPreloads(cfgmgr, preloads);
            finishedAction.getPreloads(cfgmgr, preloads);
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "StatusConditionLogic$ExpiresLogic";
        }
    }

    /**
     * Defines a condition that shields the monster from attacks.
     */
    public static class Shield extends Original
    {
        /** The health regeneration period. */
        @Editable(min=0, hgroup="t")
        public int healthRegenInterval = 500;

        /** The scale to use for the regeneration. */
        @Editable(nullable=true, hgroup="t")
        public ConfigReference<DepthScaleConfig> healScale;

        /** The types of damage that count against the shield. */
        @Editable(editor="mask", mode="damage", hgroup="d")
        public int damageMask = 2;

        /** The shield's health scale. */
        @Editable(nullable=true, hgroup="d")
        public ConfigReference<DepthScaleConfig> health;

        /** The action to perform when the shield blocks a hit. */
        @Editable
        public ActionConfig damageAction = new DungeonActionConfig.ImpartImpulse();

        @Override // documentation inherited
        public boolean isConflicting (Original other, int power)
        {
            // A shield conflicts with every other status, whatever its type or power.
            return true;
        }

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            super.getPreloads(cfgmgr, preloads);
            damageAction.getPreloads(cfgmgr, preloads);
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic." +
                "StatusConditionLogic$ShieldLogic";
        }
    }

    /** The object containing the actual implementation. */
    @Editable
    public Implementation implementation = new Original();

    /**
     * Retrieves the original implementation, or <code>null</code> if unavailable.
     */
    public Original getOriginal (ConfigManager cfgmgr)
    {
        // The result may be null when the implementation is a Derived whose reference cannot be
        // resolved.
        return implementation.getOriginal(cfgmgr);
    }

    /**
     * Returns the sprite implementation.
     */
    public StatusConditionSprite.Implementation getSpriteImplementation (
            TudeyContext ctx, Scope scope, StatusConditionSprite.Implementation oimpl)
    {
        // The result may be null for an unresolved Derived. Callers receive no sprite in that
        // case.
        return implementation.getSpriteImplementation(ctx, scope, oimpl);
    }

    @Override // documentation inherited
    protected void getUpdateReferences (ConfigReferenceSet refs)
    {
        // Only Derived contributes references; every Original adds none.
        implementation.getUpdateReferences(refs);
    }
}
