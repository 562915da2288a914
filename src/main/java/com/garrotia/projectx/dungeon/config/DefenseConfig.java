package com.garrotia.projectx.dungeon.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.dungeon.util.DamageSummary.DamageType;
import com.garrotia.tudey.config.ConditionConfig;
import com.garrotia.tudey.shape.config.ShapeConfig;
import com.garrotia.util.DeepObject;

/**
 * Describes a defense configuration.
 */
@EditorTypes({
    // Only the subclasses listed here can be chosen in the editor. A new defense type must be
    // added to this list to be selectable.
    DefenseConfig.DepthScale.class, DefenseConfig.DepthScaleMonster.class, DefenseConfig.Normal.class,
    DefenseConfig.Piercing.class, DefenseConfig.Elemental.class, DefenseConfig.Shadow.class,
    DefenseConfig.DepthNormal.class, DefenseConfig.DepthPiercing.class,
    DefenseConfig.DepthElemental.class, DefenseConfig.DepthShadow.class,
    DefenseConfig.Status.class, DefenseConfig.IntersectShape.class, DefenseConfig.Compound.class,
    DefenseConfig.Optional.class,
    DefenseConfig.StatusResist.class, DefenseConfig.DepthStatusResist.class, DefenseConfig.Total.class,
    DefenseConfig.Conditional.class, DefenseConfig.None.class })
public abstract class DefenseConfig extends DeepObject
    implements Exportable, Streamable
{
    /** Defense of a single type scaled based on the depth. */
    public static class DepthScale extends DefenseConfig
    {

        /** How much defense to scale by. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> depthScale;

        /** The type of defense this is. */
        @Editable(hgroup="a")
        public DamageType type = DamageType.NORMAL;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // The server looks up its logic by this name. The '$' separates the nested class, and
            // nothing checks the string at compile time.
            return "com.garrotia.projectx.dungeon.server.logic.DefenseLogic$DepthScale";
        }

        @Override // documentation inherited
        public int getDefense (ConfigManager cfgmgr, DamageType type, int depth, int rarity)
        {
            // The parameter shadows the field, so 'this.' is required. Dropping it would compare
            // the argument with itself and never return 0 here.
            if (this.type != type) {
                return 0;
            }
            DepthScaleConfig config = cfgmgr.getConfig(DepthScaleConfig.class, depthScale);
            // An unresolved reference gives 0 defense. The cast truncates toward zero, so a scaled
            // value of 12.9 gives 12.
            int def = (config == null) ? 0 : (int) config.getValue(cfgmgr, depth, rarity);
            return def;
        }
    }

    /** Scale a monster's defense based on the depth during the dungeon run. */
    public static class DepthScaleMonster extends DefenseConfig
    {
        /** The defense scale against normal damage. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> normal;

        /** The defense scale against piercing damage. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> piercing;

        /** The defense scale against elemental damage. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> elemental;

        /** The defense scale against shadow damage. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> shadow;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DefenseLogic$DepthScaleMonster";
        }

        @Override // documentation inherited
        public int getDefense (ConfigManager cfgmgr, DamageType type, int depth, int rarity)
        {
            ConfigReference<DepthScaleConfig> ref = null;
            // UNBLOCKABLE and any other type not listed fall to default, leaving ref null and
            // giving 0 defense.
            switch (type) {
                case NORMAL: ref = normal; break;
                case PIERCING: ref = piercing; break;
                case ELEMENTAL: ref = elemental; break;
                case SHADOW: ref = shadow; break;
                default: break;
            }
            // A missing entry means no defense against that type. The return skips the config
            // lookup.
            if (ref == null) {
                return 0;
            }
            DepthScaleConfig config = cfgmgr.getConfig(DepthScaleConfig.class, ref);
            return (config == null) ? 0 : (int) config.getValue(cfgmgr, depth, rarity);
        }
    }

    /** Abstract base class defining a fixed amount of defense against one damage type. */
    public static abstract class Base extends DefenseConfig
    {
        /** The amount of the defense. */
        @Editable(min=0, hgroup="a")
        public int amount;

        /**
         * Returns the type of damage this defense applies to.
         */
        public abstract DamageType getType ();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DefenseLogic$Base";
        }

        @Override // from DefenseConfig
        public int getDefense (ConfigManager cfgmgr, DamageType type, int depth, int rarity)
        {
            // Only the matching type gets the fixed amount. Every other type gets 0, so Compound
            // can sum across single-type children.
            return (type == getType()) ? amount : 0;
        }
    }

    /**
     * Abstract base defense config with depth-based scaling.
     */
    public static abstract class DepthBase extends Base
    {
        /** The amount of defense that will be at the deepest depth. */
        @Editable(min=0, hgroup="a")
        public int endAmount;

        /** The start depth for scale calculations. */
        @Editable(min=0, hgroup="d")
        public int startDepth = 0;

        /** The end depth for scale calculations. */
        @Editable(min=0, hgroup="d")
        public int endDepth = 30;

        /**
         * getDefense is inherited from Base and returns the fixed amount, whatever the depth.
         * endAmount and the depth range are not read by anything in this class.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DefenseLogic$DepthBase";
        }
    }

    /**
     * A fixed normal defense config.
     */
    public static class Normal extends Base
    {
        @Override // from Base
        public DamageType getType ()
        {
            return DamageType.NORMAL;
        }
    }

    /**
     * A fixed piercing defense config.
     */
    public static class Piercing extends Base
    {
        @Override // from Base
        public DamageType getType ()
        {
            return DamageType.PIERCING;
        }
    }

    /**
     * A fixed elemental defense config.
     */
    public static class Elemental extends Base
    {
        @Override // from Base
        public DamageType getType ()
        {
            return DamageType.ELEMENTAL;
        }
    }

    /**
     * A fixed shadow defense config.
     */
    public static class Shadow extends Base
    {
        @Override // from Base
        public DamageType getType ()
        {
            return DamageType.SHADOW;
        }
    }

    /**
     * Depth-based normal defense configuration.
     */
    public static class DepthNormal extends DepthBase
    {
        @Override // from Base
        public DamageType getType ()
        {
            return DamageType.NORMAL;
        }
    }

    /**
     * Depth-based piercing defense configuration.
     */
    public static class DepthPiercing extends DepthBase
    {
        @Override // from Base
        public DamageType getType ()
        {
            return DamageType.PIERCING;
        }
    }

    /**
     * Depth-based elemental defense configuration.
     */
    public static class DepthElemental extends DepthBase
    {
        @Override // from Base
        public DamageType getType ()
        {
            return DamageType.ELEMENTAL;
        }
    }

    /**
     * Depth-based shadow defense configuration.
     */
    public static class DepthShadow extends DepthBase
    {
        @Override // from Base
        public DamageType getType ()
        {
            return DamageType.SHADOW;
        }
    }

    /** A defense configuration against status conditions. */
    public static class Status extends DefenseConfig
    {
        /** Damage flag bitmask used to interact with the status condition. */
        @Editable(editor="mask", mode="damage", hgroup="m")
        public int mask = Integer.MAX_VALUE;

        /** Set of condition bits that this defense covers. */
        @Editable(editor="mask", mode="status", hgroup="m")
        public int conditionMask = Integer.MAX_VALUE;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DefenseLogic$Status";
        }
    }

    /** Defense against status effects. */
    public static class StatusResist extends DefenseConfig
    {
        /** Set of condition bits that this defense covers. */
        @Editable(editor="mask", mode="status", hgroup="m")
        public int conditionMask = 0;

        /** How much resistance is provided. */
        @Editable
        public int resist;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DefenseLogic$StatusResist";
        }

        @Override // documentation inherited
        public int getResist (int mask)
        {
            // Any overlapping bit grants the full resist, not a share of it. For example, mask 6
            // with conditionMask 4 gives resist, and mask 2 gives 0.
            return ((mask & conditionMask) != 0) ? resist : 0;
        }
    }

    /** Defense against status effects that scales based on depth. */
    public static class DepthStatusResist extends StatusResist
    {
        /** How much resistance is provided at max depth. */
        @Editable
        public int endResist;

        /** The start depth for scale calculations. */
        @Editable(min=0, hgroup="d")
        public int startDepth = 0;

        /** The end depth for scale calculations. */
        @Editable(min=0, hgroup="d")
        public int endDepth = 30;

        /**
         * getResist is inherited and returns the base resist. endResist and the depth range are
         * read only by the DepthStatusResist logic.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DefenseLogic$DepthStatusResist";
        }
    }

    /** A base class for defense configs which contain an inner defense config. */
    public static abstract class BaseConditional extends DefenseConfig
    {
        /** The defense to apply if the condiiton is met. */
        @Editable(weight=2)
        public DefenseConfig defense = new DefenseConfig.Normal();

        /**
         * Forwards to the wrapped defense so its cached state is cleared along with this one.
         */
        @Override // documentation inherited
        public void invalidate ()
        {
            defense.invalidate();
        }
    }

    /**
     * A defense configuration that applies its defense based on a shape intersection.
     */
    public static class IntersectShape extends BaseConditional
    {
        /** The shape configuration. */
        @Editable
        public ShapeConfig shape = new ShapeConfig.Point();

        /**
         * getDefense and getResist are not overridden. The wrapped defense therefore adds 0 to
         * sums computed here and is applied only by the IntersectShape logic.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DefenseLogic$IntersectShape";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // Clears the wrapped defense before the shape's own cached state.
            super.invalidate();
            shape.invalidate();
        }
    }

    /** A defense configuration composed of several individual configs. */
    public static class Compound extends DefenseConfig
    {
        /** The individual defense configs. */
        @Editable
        public DefenseConfig[] defenses = new DefenseConfig[0];

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DefenseLogic$Compound";
        }

        @Override // documentation inherited
        public int getDefense (ConfigManager cfgmgr, DamageType type, int depth, int rarity)
        {
            // The sum of all children. Children that do not match the type contribute 0, and an
            // empty array gives 0.
            int defense = 0;
            for (DefenseConfig def : defenses) {
                defense += def.getDefense(cfgmgr, type, depth, rarity);
            }
            return defense;
        }

        @Override // documentation inherited
        public int getResist (int mask)
        {
            // The sum of all children's resist. Negative entries subtract, and an empty array
            // gives 0.
            int resist = 0;
            for (DefenseConfig def : defenses) {
                resist += def.getResist(mask);
            }
            return resist;
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // Clears every child. The Compound itself holds no cached state.
            for (DefenseConfig def : defenses) {
                def.invalidate();
            }
        }
    }

    /**
     * A defense configuration that grants a defense on a fixed probability.
     */
    public static class Optional extends BaseConditional
    {
        /** The probability that we'll apply the wrapped defense configuration. */
        @Editable(min=0, max=1, step=0.01)
        public float probability = 0.5f;

        /**
         * getDefense and getResist are not overridden, so the probability is never rolled here.
         * The wrapped defense counts only through the Optional logic.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DefenseLogic$Optional";
        }
    }

    /**
     * No defense at all: what an empty compound comes to (the exporter writes it in place of one).
     */
    public static class None extends DefenseConfig
    {
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DefenseLogic$None";
        }
    }

    /**
     * A defense configuration handled by the total defense logic.
     */
    public static class Total extends DefenseConfig
    {
        /**
         * Has no fields. Everything this defense does is in the Total logic, and its static
         * defense and resist are 0.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DefenseLogic$Total";
        }
    }

    /** A defense configuration that grants a defense if a condition passes. */
    public static class Conditional extends BaseConditional
    {
        /** The condition to check. */
        @Editable
        public ConditionConfig condition = new ConditionConfig.Always();

        /**
         * The condition is not evaluated here. getDefense and getResist return 0, and the wrapped
         * defense counts only through the Conditional logic.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DefenseLogic$Conditional";
        }
    }

    /**
     * Returns the name of the logic class corresponding to this {@link DefenseConfig}.
     */
    public abstract String getLogicClassName ();

    /**
     * Returns the defense amount against the given damage type.
     */
    public int getDefense (ConfigManager cfgmgr, DamageType type, int depth, int rarity)
    {
        // Types with no fixed amount report 0, so they add nothing to a Compound sum.
        return 0;
    }

    /**
     * Returns the defense modifier when it comes to negative status effects.
     */
    public int getResist (int mask)
    {
        // Types with no status resistance report 0, so they add nothing to a Compound sum.
        return 0;
    }

    /**
     * Clears any cached state associated with this config.
     */
    public void invalidate ()
    {
    }

}
