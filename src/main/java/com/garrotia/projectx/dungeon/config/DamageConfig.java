package com.garrotia.projectx.dungeon.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.dungeon.data.DepthCodes.DamageScale;
import com.garrotia.projectx.dungeon.util.DamageSummary.DamageType;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.util.DeepObject;

/**
 * Describes a damage configuration.
 */
@EditorTypes({
    // Only the subclasses listed here can be chosen in the editor. A new damage type must be added
    // to this list to be selectable.
    DamageConfig.DepthScale.class, DamageConfig.DepthScaleMulti.class, DamageConfig.Normal.class,
    DamageConfig.Piercing.class, DamageConfig.Elemental.class, DamageConfig.Unblockable.class,
    DamageConfig.Shadow.class,
    DamageConfig.DepthNormal.class, DamageConfig.DepthPiercing.class,
    DamageConfig.DepthElemental.class, DamageConfig.DepthUnblockable.class,
    DamageConfig.DepthShadow.class, DamageConfig.DepthMulti.class,
    DamageConfig.Status.class, DamageConfig.Compound.class, DamageConfig.Optional.class,
    DamageConfig.ExclusiveStatus.class, DamageConfig.Action.class })
public abstract class DamageConfig extends DeepObject
    implements Exportable, Streamable
{
    /** Scale a monster's attack based on the depth during the dungeon run. */
    public static class DepthScale extends DamageConfig
    {
        /** How much damage to scale the base damage by. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> depthScale;

        /** The type of damage this is. */
        @Editable(hgroup="a")
        public DamageType type = DamageType.NORMAL;

        /** Damage flag bitmask used to interact with the status conditions. */
        @Editable(editor="mask", mode="damage", hgroup="a")
        public int flags = 1;

        /** If true, we can react in response to this damage. */
        @Editable(hgroup="r")
        public boolean shouldReact = true;

        /** If true, this damage is considered a major break if it causes a react. */
        @Editable(hgroup="r")
        public boolean majorReact = false;

        /**
         * The server looks up its logic by this name. The '$' separates the nested class. Nothing
         * checks the string at compile time, so renaming or moving DamageLogic.DepthScale means
         * editing it by hand.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DamageLogic$DepthScale";
        }

        /**
         * Status conditions test this mask against their own bits. It defaults to 1, so plain
         * damage sets only the lowest bit.
         */
        @Override // documentation inherited
        public int getDamageFlags ()
        {
            return flags;
        }
    }

    /** Scale a two types of a monster's attack based on(usually across) the depth during the dungeon run. */
    public static class DepthScaleMulti extends DepthScale
    {
        /**
         * Second damage type. getType-style callers never see it; it is read only by the
         * DepthScaleMulti logic. The first type is still the inherited 'type' field.
         */
        @Editable
        public DamageType type2 = DamageType.NORMAL;

        /**
         * May be left null. It is read only by the DepthScaleMulti logic, alongside the inherited
         * depthScale.
         */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> splitDepth;

        /**
         * Overrides the name so that the inherited fields are handled by the multi-type logic
         * rather than DepthScale's.
         */
        @Override
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DamageLogic$DepthScaleMulti";
        }
    }

    /** Abstract base class defining a base amount of damage plus flags. */
    public static abstract class Base extends DamageConfig
    {
        /** The amount of damage that may be randomly applied by the source. */
        @Editable(min=0, step=0.01, hgroup="a")
        public float amount;

        /** Damage flag bitmask used to interact with the status conditions */
        @Editable(editor="mask", mode="damage", hgroup="a")
        public int flags = 1;

        /** If true, we can react in response to this damage. */
        @Editable(hgroup="r")
        public boolean shouldReact = true;

        /** If true, this damage is considered a major break if it causes a react. */
        @Editable(hgroup="r")
        public boolean majorReact = false;

        /**
         * Returns the type of damage that will be inflicted.
         */
        public abstract DamageType getType ();

        /**
         * Normal, Piercing, Elemental, Unblockable and Shadow do not override this, so they all
         * share one logic class. They differ only through getType.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DamageLogic$Base";
        }

        /**
         * Holds for every Base subclass, including the depth-based ones.
         */
        @Override // documentation inherited
        public int getDamageFlags ()
        {
            return flags;
        }
    }

    /** Abstract base damage config for monster aggro abilities. */
    public static abstract class DepthBase extends Base
    {
        /** The amount of damage that will be inflicted at the deepest depth. */
        @Editable(min=0, step=0.01, hgroup="a")
        public float endAmount;

        /** The start depth for scale calculations. */
        @Editable(min=0, hgroup="d")
        public int startDepth = 0;

        /** The end depth for scale calculations. */
        @Editable(min=0, hgroup="d")
        public int endDepth = 30;

        /** The depth scaling configuration. */
        @Editable
        public DamageScale scale = DamageScale.LINEAR;

        /**
         * Applies to DepthNormal, DepthPiercing, DepthElemental and DepthMulti. DepthMulti
         * overrides it again.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DamageLogic$DepthBase";
        }
    }

    /** Uses two damage types */
    public static class DepthMulti extends DepthBase
    {
        @Editable(hgroup="t")
        public DamageType damageType1 = DamageType.NORMAL;

        @Editable(hgroup="t")
        public DamageType damageType2 = DamageType.PIERCING;

        /**
         * Reports only the first type. Code that relies on getType alone treats DepthMulti as a
         * single-type damage of damageType1.
         */
        @Override // from Base
        public DamageType getType ()
        {
            return damageType1;
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DamageLogic$DepthMulti";
        }
    }

    /** Base damage with normal type. */
    public static class Normal extends Base
    {
        @Override // documentation inherited
        public DamageType getType ()
        {
            return DamageType.NORMAL;
        }
    }

    /** Base damage with piercing type. */
    public static class Piercing extends Base
    {
        @Override // documentation inherited
        public DamageType getType ()
        {
            return DamageType.PIERCING;
        }
    }

    /** Base damage with elemental type. */
    public static class Elemental extends Base
    {
        @Override // documentation inherited
        public DamageType getType ()
        {
            return DamageType.ELEMENTAL;
        }
    }

    /** Base damage with unblockable type. */
    public static class Unblockable extends Base
    {
        @Override // documentation inherited
        public DamageType getType ()
        {
            return DamageType.UNBLOCKABLE;
        }
    }

    /** Base damage that does shadow damage. */
    public static class Shadow extends Base
    {
        @Override // documentation inherited
        public DamageType getType ()
        {
            return DamageType.SHADOW;
        }
    }

    /** Depth-based damage config for monster aggro abilities. */
    public static class DepthNormal extends DepthBase
    {
        @Override // documentation inherited
        public DamageType getType ()
        {
            return DamageType.NORMAL;
        }
    }

    /** Depth-based piercing damage config for monster aggro abilities. */
    public static class DepthPiercing extends DepthBase
    {
        @Override // documentation inherited
        public DamageType getType ()
        {
            return DamageType.PIERCING;
        }
    }

    /** Depth-based elemental damage config for monster aggro abilities. */
    public static class DepthElemental extends DepthBase
    {
        @Override // documentation inherited
        public DamageType getType ()
        {
            return DamageType.ELEMENTAL;
        }
    }

    /** Unblockable damage config for monster aggro abilities. */
    public static class DepthUnblockable extends Base
    {
        /**
         * Extends Base rather than DepthBase. It therefore has no endAmount, depth range or scale,
         * and resolves to DamageLogic$Base like Unblockable.
         */
        @Override // documentation inherited
        public DamageType getType ()
        {
            return DamageType.UNBLOCKABLE;
        }
    }

    /** Shadow damage config for monster aggro abilities. */
    public static class DepthShadow extends Base
    {
        /**
         * Extends Base rather than DepthBase. It therefore has no endAmount, depth range or scale,
         * and resolves to DamageLogic$Base like Shadow.
         */
        @Override // documentation inherited
        public DamageType getType ()
        {
            return DamageType.SHADOW;
        }
    }

    /** A damage config triggering from the application of a status effect. */
    public static class Status extends DamageConfig
    {
        /** Damage flag bitmask used to interact with the status conditin. */
        @Editable(editor="mask", mode="damage")
        public int flags = 1;

        /** The status effect to apply. */
        @Editable(nullable=true)
        public ConfigReference<StatusConditionConfig> statusCondition;

        @Override
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // add returns false when the entry is already in the set. The nested preloads are then
            // skipped, which avoids repeated work and endless recursion when status conditions
            // refer back to each other.
            if (preloads.add(new Preloadable.Config(
                StatusConditionConfig.class, statusCondition))) {
                StatusConditionConfig config = cfgmgr.getConfig(StatusConditionConfig.class, statusCondition);
                // Either the reference fails to resolve or there is no original. In both cases
                // nothing further is preloaded, but the entry stays in the set.
                StatusConditionConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
                if (original != null) {
                    original.getPreloads(cfgmgr, preloads);
                }
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DamageLogic$Status";
        }

        @Override // documentation inherited
        public int getDamageFlags ()
        {
            return flags;
        }
    }

    /**
     * A status damage configuration that is handled by the exclusive status logic.
     */
    public static class ExclusiveStatus extends Status
    {

        /**
         * Inherits flags, statusCondition and preloading from Status. Only the handling logic
         * differs.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DamageLogic$ExclusiveStatus";
        }
    }

    /** A damage configuration composed of several individual configs. */
    public static class Compound extends DamageConfig
    {
        /** The individual damage configs. */
        @Editable
        public DamageConfig[] damages = new DamageConfig[0];

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Recurses into every child. An empty array adds nothing, and duplicates across
            // children are filtered by the set.
            for (DamageConfig damage : damages) {
                damage.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DamageLogic$Compound";
        }

        @Override // documentation inherited
        public int getDamageFlags ()
        {
            // The result is the union of all child masks. For example, children with flags 1 and 4
            // give 5. An empty array gives 0, the same as no flags.
            int flags = 0;
            for (DamageConfig damage : damages) {
                flags |= damage.getDamageFlags();
            }
            return flags;
        }
    }

    /** A damage configuration that may or may not be applied. */
    public static class Optional extends DamageConfig
    {
        /** The probability that we'll apply the wrapped damage configuration. */
        @Editable(min=0, max=1, step=0.01)
        public float probability = 0.5f;

        /** The optional damage. */
        @Editable
        public DamageConfig damage = new Normal();

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Preloads the wrapped damage whatever the probability, since it may be applied at any
            // roll.
            damage.getPreloads(cfgmgr, preloads);
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DamageLogic$Optional";
        }

        @Override // documentation inherited
        public int getDamageFlags ()
        {
            // Reports the wrapped flags even though the damage may not be applied on a given hit.
            return damage.getDamageFlags();
        }
    }

    /** A damage configuration that simply triggers an action. */
    public static class Action extends DamageConfig
    {
        /** The action to trigger. */
        @Editable
        public ActionConfig action = new ActionConfig.SpawnActor();

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Preloads whatever the action needs, such as the spawned actor for the default
            // SpawnActor.
            action.getPreloads(cfgmgr, preloads);
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DamageLogic$Action";
        }
    }

    /**
     * Returns the name of the logic class corresponding to this config.
     */
    public abstract String getLogicClassName ();

    /**
     * Adds all necessary preloadables to the supplied set (recursively, if necessary).
     */
    public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
    {
    }

    /**
     * Returns the damage flags for this {@link DamageConfig}.
     */
    public int getDamageFlags ()
    {
        // Action and any type with no flags of its own report an empty mask, so they add nothing
        // to a Compound's union.
        return 0;
    }

}
