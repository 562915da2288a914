package com.garrotia.projectx.dungeon.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ConfigReferenceSet;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.tudey.config.ConditionConfig;
import com.garrotia.util.DeepObject;
import com.garrotia.util.DeepUtil;

/**
 * Controls configurable attack behavior.
 */
public class AttackConfig extends ParameterizedConfig
{
    /**
     * Returns the original for the attack identified by the supplied reference, or <code>null</code>
     * if the reference could not be resolved.
     */
    public static Original getOriginalAttack (ConfigManager cfgmgr, ConfigReference<AttackConfig> ref)
    {
        AttackConfig config = cfgmgr.getConfig(AttackConfig.class, ref);
        Original original = (config == null) ? null : config.getOriginal(cfgmgr);
        // Both branches return original, so the result is null exactly when the config or its
        // original is missing.
        return (original == null) ? null : original;
    }

    /**
     * Returns the original for the attack identified by the supplied reference, or <code>null</code>
     * if the reference could not be resolved, or the level is not valid for this attack.
     */
    public static Original getValidAttack (
        ConfigManager cfgmgr, ConfigReference<AttackConfig> ref, int level)
    {
        Original original = getOriginalAttack(cfgmgr, ref);
        // A null original is reported as invalid, the same as an out-of-range level.
        return (original != null && original.isValid(level)) ? original : null;
    }

    /**
     * Holds a reference to an attack.
     */
    public static class AttackReference extends DeepObject
        implements Exportable, Streamable
    {
        /** The referenced attack. */
        @Editable(nullable=true)
        public ConfigReference<AttackConfig> ref;

        /**
         * Adds the preloads of this attack to the provided set
         */
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The set's add result guards recursion. A reference already present is not expanded
            // again, which stops cycles between attacks.
            if (preloads.add(new Preloadable.Config(AttackConfig.class, ref)))
            {
                AttackConfig config = cfgmgr.getConfig(AttackConfig.class, ref);
                Original original = (config == null) ? null : config.getOriginal(cfgmgr);
                if (original != null)
                {
                    original.getPreloads(cfgmgr, preloads);
                }
            }
        }
    }

    /**
     * A generalized attack base class.
     */
    @EditorTypes({ Original.class, Derived.class, Chain.class, DerivedChain.class })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        /**
         * Adds to the supplied set all config references depended upon by this implementation.
         */
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
        }

        /**
         * Returns a reference to the original attack configuration.
         */
        public abstract Original getOriginal (ConfigManager cfgmgr);

        /**
         * Called when this implementation or any of the referenced configs have been updated.
         */
        public void invalidate ()
        {
        }
    }

    /**
     * The basic original implementation.
     */
    public static class Original extends Implementation
    {
        /** The animation played while preparing the attack. */
        @Editable(nullable=true)
        public ConfigReference<AnimationConfig> start;

        /** The animation played during the attack. */
        @Editable(nullable=true)
        public ConfigReference<AnimationConfig> fire;

        /** The animation played while ending the attack. */
        @Editable(nullable=true)
        public ConfigReference<AnimationConfig> end;

        /** The speed with which the start animation should be played. */
        @Editable(min=0, step=0.01, hgroup="s")
        public float startSpeed = 1f;

        /** The speed with which the fire animation should be played. */
        @Editable(min=0, step=0.01, hgroup="s")
        public float fireSpeed = 1f;

        /** The speed with which the end animation should be played. */
        @Editable(min=0, step=0.01, hgroup="s")
        public float endSpeed = 1f;

        /** The time from activation to the landing of the first attack. */
        @Editable(min=0, hgroup="t")
        public int land = 350;

        /** Attack rearm time, i.e., the time from landing the first hit until move countdown is
         * switched to rearm countdown. */
        @Editable(min=0, hgroup="t")
        public int rearm = 83;

        /** Attack clear time, i.e., the time from rearm time until attack ends. */
        @Editable(min=0, hgroup="t")
        public int clear = 833;

        /** Whether or not the attack ends when the move countdown elapses. Defaults to true. */
        @Editable(hgroup="b")
        public boolean blended = true;

        /** Whether or not this attack can be interrupted by another attack. */
        @Editable(hgroup="b")
        public boolean interruptable = false;

        /** Whether or not monster movement is allowed at all during this attack. */
        @Editable(hgroup="b")
        public boolean monsterMovement = false;

        /** The minimum level for this attack. */
        @Editable(min=1, max=99, hgroup="l")
        public int minLevel = 1;

        /** The maximum level for this attack. */
        @Editable(min=1, max=99, hgroup="l")
        public int maxLevel = 99;

        /** Allows us to define how the player is pushed around as the result of an attack. */
        @Editable(nullable=true)
        public ImpulseConfig.ItemImpulse impulseReceived;

        /** A list of references to the fire actions of this attack. */
        @Editable
        public FireActionConfig.FireActionReference[] fireRefs = new FireActionConfig.FireActionReference[0];

        /**
         * Adds the references used by this attack to the supplied set.
         */
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // All three animation references are added even when null. That is left to
            // Preloadable.Animation to handle.
            preloads.add(new Preloadable.Animation(start));
            preloads.add(new Preloadable.Animation(fire));
            preloads.add(new Preloadable.Animation(end));
            for (FireActionConfig.FireActionReference faction : fireRefs)
            {
                faction.getPreloads(cfgmgr, preloads);
            }
        }

        /**
         * Returns the time from activation to the clear of the attack.
         */
        public int getClearTotal ()
        {
            // Each phase is scaled by its own speed. With the defaults, 350 + 83 + 833 gives 1266.
            return getRearmTotal() + (int)(clear / endSpeed);
        }

        /**
         * Returns the time from activation to the rearm of the attack.
         */
        public int getRearmTotal ()
        {
            // For example, rearm 83 at fireSpeed 0.5 adds 166 to the land total.
            return getLandTotal() + (int)(rearm / fireSpeed);
        }

        /**
         * Returns the time from activation to the landing of the first attack.
         */
        public int getLandTotal ()
        {
            return getLandTotal(1f);
        }

        /**
         * Returns the time from activation to the landing of the first attack, accelerated by the
         * specified modifier.
         */
        public int getLandTotal (float speedModifier)
        {
            // Integer-truncates. land 350 with startSpeed 1 and modifier 1.5 gives 233. A zero
            // product makes the division infinite, and the int cast then clamps to
            // Integer.MAX_VALUE.
            return (int)(land / (startSpeed * speedModifier));
        }

        /**
         * Returns whether or not this is a valid attack for a character with the specified level.
         */
        public boolean isValid (int level)
        {
            // Both bounds are inclusive, so the defaults of 1 and 99 accept every editable level.
            return level >= minLevel && level <= maxLevel;
        }

        /**
         * Returns the name of the attack logic class to be instantiated on the server for original
         * attacks.
         */
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.AttackLogic";
        }

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            // An original is its own original, which ends the chain of derived lookups.
            return this;
        }
    }

    /**
     * Combines the properties of the chain implementation with those of the referenced
     * attack original.
     */
    public static class Chain extends Original
    {
        /** The condition that will trigger the next attack. */
        @Editable
        public ConditionConfig condition = new ConditionConfig.Action();

        /** The id of the next attack. */
        @Editable
        public int attack;

        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.AttackLogic$Chain";
        }
    }

    /**
     * A derived implementation.
     */
    public static class Derived extends Implementation
    {
        /** A reference to the original attack config. */
        @Editable(nullable=true)
        public ConfigReference<AttackConfig> attack;

        @Override
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            // Registers the referenced attack so that its updates trigger this config's
            // fireConfigUpdated.
            refs.add(AttackConfig.class, attack);
        }

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            AttackConfig config = cfgmgr.getConfig(AttackConfig.class, attack);
            // An unresolved reference yields null. A derived attack that refers back to itself
            // would recurse without end.
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }
    }

    /**
     * A derived implementation that defines an attack chain.
     */
    public static class DerivedChain extends Derived
    {
        /** The condition that will trigger the next attack. */
        @Editable
        public ConditionConfig condition = new ConditionConfig.Action();

        /** The id of the next attack. */
        @Editable
        public int nextAttack;

        @Override
        public void invalidate ()
        {
            super.invalidate();

            // Dropping both caches forces the Chain to be rebuilt from the current original on the
            // next getOriginal call.
            _original = null;
            _chain = null;
        }

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            Original original = super.getOriginal(cfgmgr);
            if (original == null)
            {
                return null;
            }
            // Compares by identity, so a new original instance from the manager rebuilds the
            // chain, while the same instance reuses the cached one.
            if (_original != original)
            {
                _original = original;
                // Copies the original's fields into a fresh Chain, then overlays this config's
                // condition and next attack.
                _chain = (Chain)DeepUtil.transfer(_original, new Chain());
                _chain.condition = condition;
                _chain.attack = nextAttack;
            }
            return _chain;
        }

        /** The last original that we retrieved, from which we generated the chain. */
        protected Original _original;

        /** The cached chain implementation. */
        protected Chain _chain;
    }

    /** The available implementations. */
    @Editable
    public Implementation implementation = new Original();

    /**
     * Returns a reference to the original attack configuration.
     */
    public Original getOriginal (ConfigManager cfgmgr)
    {
        return implementation.getOriginal(cfgmgr);
    }

    @Override
    protected void fireConfigUpdated ()
    {
        // Clears the cached data before listeners are notified, so they see the refreshed
        // originals.
        implementation.invalidate();

        super.fireConfigUpdated();
    }

    @Override
    protected void getUpdateReferences (ConfigReferenceSet refs)
    {
        implementation.getUpdateReferences(refs);
    }
}
