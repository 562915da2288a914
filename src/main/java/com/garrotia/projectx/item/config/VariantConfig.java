package com.garrotia.projectx.item.config;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.samskivert.util.StringUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.export.b_2;
import com.garrotia.io.Streamable;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.q;
import com.garrotia.projectx.dungeon.config.DepthScaleConfig;
import com.garrotia.projectx.dungeon.data.StatusCodes;
import com.garrotia.projectx.dungeon.util.DamageModifier;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.dungeon.util.DefenseModifier;
import com.garrotia.projectx.item.data.EquipmentModifiers;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.N;
import com.garrotia.util.DeepObject;

/**
 * Configures an equipment variant.
 */
public class VariantConfig extends ParameterizedConfig implements StatusCodes, ItemCodes
{
    /**
     * Base for weapon variants, sharing the bonus type and sign used to compute values via
     * ItemValueKey.
     */
    public static class WeaponVariant extends Original
    {
        /** Weapon bonus type. */
        @c_2(iS = "b")
        public ItemBonus bonus = ItemBonus.CUSTOM;

        /** Bonus sign. */
        @c_2(iS = "b")
        public boolean positive = true;
    }

    /**
     * A variant implemented via tagged damage.
     */
    public static class TaggedDamage extends WeaponVariant implements DamageModifier
    {
        @Override // documentation inherited
        public final DamageModifier asDamageBonus()
        {
            return this;
        }

        // documentation inherited from interface DamageModifier
        public final void apply2 (DamageSummary summary, int depth, LevelConfig.Weapons attackwep, boolean isPrefight)
        {
            // A blank tag adds no damage.
            if (!StringUtil.Z(tag)) {
                summary.addNamedDamage(tag, ItemValueKey.DAMAGE.value(bonus, positive, damage));
            }
        }

        @Override // documentation inherited
        public final String getDescription ()
        {
            // The description shows the tag's translation key and the value key; the positive flag
            // does not change the message.
            return N.I("item", N.compose("m.tagged_damage", "t." + tag, ItemValueKey.DAMAGE.key(bonus, damage)));
        }

        /** The damage tag. */
        @c_2
        public String tag = "";

        /** The amount of damage. */
        @c_2(ja = -1f, jc = 0.01)
        public float damage = 0f;
    }

    /**
     * A variant implemented via a reduction to general charge time.
     */
    public static class ChargeTimeReduction extends WeaponVariant
    {
        @Override // documentation inherited
        public final void applyModifiers (EquipmentModifiers modifiers, LevelConfig.Weapons attackwep)
        {
            modifiers.chargeTime += ItemValueKey.CHARGE.value(bonus, positive, reduction);
        }

        @Override // documentation inherited
        public final String getDescription ()
        {
            // The same message key is used whatever the sign, unlike
            // LevelConfig.ChargeTimeReduction.
            return N.I("item", N.compose("m.charge_reduction", ItemValueKey.CHARGE.key(bonus, reduction)));
        }

        /** Charge time reduction. */
        @c_2(jc = 0.01)
        public float reduction = 0f;
    }

    /**
     * A variant implemented via attack speed increase.
     */
    public static class AttackSpeedChange extends WeaponVariant
    {
        @Override // documentation inherited
        public final void applyModifiers (EquipmentModifiers modifiers, LevelConfig.Weapons attackwep)
        {
            modifiers.attackSpeed += ItemValueKey.SPEED.value(bonus, positive, speed);
        }

        @Override // documentation inherited
        public final String getDescription ()
        {
            return N.I("item", N.compose("m.attack_speed", ItemValueKey.SPEED.key(bonus, speed)));
        }

        /** Attack speed modifier. */
        @c_2(ja = -1f, jc = 0.01)
        public float speed = 0f;
    }

    /**
     * A variant implemented via movement speed bonus.
     */
    public static class SpeedChange extends WeaponVariant
    {
        @Override // documentation inherited
        public final void applyModifiers (EquipmentModifiers modifiers, LevelConfig.Weapons attackwep)
        {
            modifiers.speed += ItemValueKey.SPEED.value(bonus, positive, speed);
        }

        @Override // documentation inherited
        public final String getDescription ()
        {
            return N.I("item", N.compose("m.move_speed", ItemValueKey.SPEED.key(bonus, speed)));
        }

        /** Move speed modifier. */
        @c_2(ja = -1f, jc = 0.01)
        public float speed = 0f;
    }

    /**
     * A variant that is applied as gear bonus.
     */
    public static class GearVariant extends Original
        implements DefenseModifier
    {
        /**
         * Gear variants expose themselves as defense modifiers; the base hooks leave values
         * unchanged.
         */
        @Override // documentation inherited
        public final DefenseModifier asGearBonus()
        {
            return this;
        }

        // documentation inherited from interface DefenseModifier
        public final int adjustDefense (int status)
        {
            return status;
        }

        // documentation inherited from interface DefenseModifier
        public int bonusDefense (int status, int depth)
        {
            return 0;
        }

        // documentation inherited from interface DefenseModifier
        public float adjustDamage (
            float status, DamageSummary.DamageType type, ConfigManager cfgmgr, int depth, int tier)
        {
            return status;
        }
    }

    /**
     * Grants a defense bonus against the specified damage type.
     */
    public static class DefenseTypeBonus extends GearVariant
    {
        /** The bonus amount. */
        @c_2(ja = 0, iS = "a")
        public int amount = 0;

        /** A depth scale to determine the amount of the bonus. */
        @c_2(jh = true)
        public ConfigReference<DepthScaleConfig> depthScale;

        /** The damage type for this bonus. */
        @c_2(iS = "t")
        public DamageSummary.DamageType type = DamageSummary.DamageType.NORMAL;

        /** The bonus type. */
        @c_2(iS = "t")
        public DefBonus bonus = DefBonus.LOW;

        @Override // documentation inherited
        public final float adjustDamage (
            float status, DamageSummary.DamageType type, ConfigManager cfgmgr, int depth, int tier)
        {
            // Only the configured damage type is adjusted; all other types pass through unchanged.
            if (this.type == type) {
                DepthScaleConfig scale = cfgmgr.a(DepthScaleConfig.class, depthScale);
                // A missing depth scale adds 0. Otherwise the scale is evaluated at the given
                // depth and tier, and the result is converted by b_2.g.k before it is added.
                float diff = (scale == null ? 0 : b_2.g.k(scale.evaluateAtTier(cfgmgr, depth, tier)));
                return status + diff;
            }
            return super.adjustDamage(status, type, cfgmgr, depth, tier);
        }

        @Override // documentation inherited
        public final String getDescription ()
        {
            return N.I("item", N.compose("m.defense_type", type.key(), bonus.key()));
        }
    }

    /**
     * Modifies resistance against a specific condition.
     */
    public static class StatusResist extends GearVariant
    {
        /** The status effect to be affected. */
        @c_2(iU = "mask", iV = "status", iS = "m")
        public int conditionMask = 0;

        /** The resist value. */
        @c_2(iS = "r")
        public int resist = 0;

        /** The resist generation method. */
        @c_2(iS = "r")
        public StatusCodes.StatusResist statusResist = StatusCodes.StatusResist.CUSTOM;

        @Override // documentation inherited
        public final int bonusDefense (int status, int depth)
        {
            // Grants resist only when the status shares a bit with conditionMask; the amount comes
            // from the chosen generation method for the depth.
            return ((status & conditionMask) == 0) ? 0 : statusResist.resist(resist, depth);
        }

        @Override // documentation inherited
        public final String getDescription ()
        {
            // MASK_TO_CONDITION is looked up by the whole mask, so a mask with several bits set
            // may have no entry.
            if (MASK_TO_CONDITION.get(conditionMask) == null) {
                return super.getDescription();
            }
            return N.I("item",
                N.compose("m.new_status_resist", N.I("status", MASK_TO_CONDITION.get(conditionMask).key()),
                statusResist.key(resist)));
        }
    }

    /**
     * A variant that displays a particular description message.
     */
    public static class Message extends Original
    {
        /** The message to display. */
        @c_2(iY = 35)
        public String message = "";

        /** The bundle from which to pull the message. */
        @c_2(iY = 35)
        public String bundle = "";

        @Override // documentation inherited
        public final String getDescription ()
        {
            // Both the bundle and the message key come from the config.
            return N.I(bundle, message);
        }
    }

    /**
     * Bonus that only applies to specific weapon classes.
     */
    public static class WeaponClass extends Original implements DamageModifier
    {
        /** The weapon class the bonus is for. */
        @c_2
        public LevelConfig.Weapons weaponClass = LevelConfig.Weapons.SWORD;

        /**
         * The wrapped level bonus is applied only for the matching weapon; its description is
         * reused as this variant's own.
         */
        @c_2
        public LevelConfig bonus = new LevelConfig.ChargeTimeReduction();

        @Override // documentation inherited
        public final DamageModifier asDamageBonus()
        {
            return this;
        }

        // documentation inherited from interface DamageModifier
        public final void apply2 (DamageSummary summary, int depth, LevelConfig.Weapons attackwep, boolean isPrefight)
        {
            if (weaponClass == attackwep) {
                bonus.apply2(summary, depth, attackwep, isPrefight);
            }
        }

        @Override // documentation inherited
        public final void applyModifiers (EquipmentModifiers modifiers, LevelConfig.Weapons attackwep)
        {
            if (weaponClass == attackwep) {
                bonus.applyModifiers(modifiers, attackwep);
            }
        }

        @Override // documentation inherited
        public final String getDescription ()
        {
            return bonus.getDescription();
        }

        @Override // documentation inherited
        public final Object[] getTooltipData (N msgs)
        {
            // Shows the weapon class icon beside the description in the tooltip.
            return new Object[] {
                "Description", describe(msgs),
                "Toggle Icon", true,
                "Bonus Icon", weaponClass.icon()
            };
        }
    }

    /**
     * Grants flat health; the description shows health divided by 40 using integer division, so
     * the default of 40 shows 1 and 60 also shows 1.
     */
    public static class HealthBonus extends Original
    {
        /** The amount. */
        @c_2
        public int health = 40;

        @Override // documentation inherited
        public final int getHealth ()
        {
            return health;
        }

        @Override // documentation inherited
        public final String getDescription ()
        {
            return N.I("item", N.tcompose("m.health_bonus", (health / 40)));
        }
    }

    /**
     * The implementation base class.
     */
    @e({
        // Variants that the editor can choose; each is an Original, so resolving one needs no
        // lookup.
        TaggedDamage.class,
        ChargeTimeReduction.class,
        AttackSpeedChange.class,
        DefenseTypeBonus.class,
        VariantConfig.StatusResist.class,
        Message.class,
        WeaponClass.class,
        HealthBonus.class,
        SpeedChange.class})
    public static abstract class Implementation extends DeepObject
        implements com.garrotia.export.Exportable
    {
        /**
         * Returns the resolved variant, if it exists and could be loaded.
         */
        public abstract Original getOriginal ();
    }

    /**
     * An original implementation.
     */
    public static class Original extends Implementation
    {
        @Override // documentation inherited
        public final Original getOriginal ()
        {
            return this;
        }

        /**
         * Returns this bonus as a damage modifier, null if not applicable.
         */
        public DamageModifier asDamageBonus ()
        {
            // Callers must check for null; only variants that also act on damage return
            // themselves.
            return null;
        }

        /**
         * Returns this bonus as a defense modifier, null if not applicable.
         */
        public DefenseModifier asGearBonus ()
        {
            return null;
        }

        /**
         * Applies these effect's values to the specified equipment modifiers.
         */
        public final void applyModifiers (EquipmentModifiers modifiers)
        {
            // Passes no weapon, so weapon-restricted variants contribute nothing here.
            applyModifiers(modifiers, null);
        }

        /**
         * Applies these effect's values to the specified equipment modifiers.
         */
        public void applyModifiers (EquipmentModifiers modifiers, LevelConfig.Weapons attackwep)
        {
        }

        /**
         * Returns a description of this variant.
         */
        public final String describe (N msgs)
        {
            return msgs.xlate(getDescription());
        }

        /**
         * Abstraction for getting description.
         */
        public String getDescription ()
        {
            return "";
        }

        /**
         * Creates a representation of this variant.
         */
        public final q createTooltip (ProjectXContext ctx, N msgs)
        {
            return new ay(ctx, "ui/window/tooltip_parts/bonus.dat", "Color",
                "Variant", getTooltipData(msgs));
        }

        /**
         * Same as {@link #createTooltip}: the pill shown for the variant in an item's tooltip.
         */
        public final q getPill (ProjectXContext ctx, N msgs)
        {
            return createTooltip(ctx, msgs);
        }

        /**
         * Returns the data for setting up a bonus tooltip.
         */
        public Object[] getTooltipData (N msgs)
        {
            return new Object[] {
                "Description", describe(msgs),
                "Toggle Icon", false
            };
        }

        /**
         * Returns flat bonus in health points granted by this variant, if any.
         */
        public int getHealth ()
        {
            return 0;
        }
    }

    /**
     * Resolves the specified reference.
     */
    public static Original resolveOriginal (ConfigManager cfgmgr, ConfigReference<VariantConfig> ref)
    {
        VariantConfig config = cfgmgr.a(VariantConfig.class, ref);
        // Returns null if the reference cannot be loaded.
        return (config == null) ? null : config.resolve(cfgmgr).getOriginal();
    }

    /**
     * Resolves the given references.
     */
    public static Iterable<Original> resolveAll (final ConfigManager cfgmgr, Iterable<ConfigReference<VariantConfig>> refs)
    {
        // Resolution is lazy; each iteration looks the references up again, and unresolved entries
        // are filtered out.
        return Iterables.filter(Iterables.transform(refs, new Function<ConfigReference<VariantConfig>, Original>() {
            @Override
            public Original apply (ConfigReference<VariantConfig> ref) {
                return resolveOriginal(cfgmgr, ref);
            }
        }), Predicates.notNull());
    }

    /**
     * Defines a child equipment variant.
     */
    public static class VariantConfigReference extends DeepObject
        implements com.garrotia.export.Exportable, Streamable
    {
        /** A reference to the variant. */
        @c_2(jh = true)
        public ConfigReference<VariantConfig> ref;
    }

    /** The type of variant. */
    @c_2
    public Implementation implementation = new TaggedDamage();

    /**
     * Resolves the variant.
     */
    public final Original resolve (ConfigManager cfgmgr)
    {
        // The config manager is not used, because every implementation is already an Original.
        return implementation.getOriginal();
    }

    /**
     * Same as {@link #resolve}.
     */
    public final Original getOriginal (ConfigManager cfgmgr)
    {
        return resolve(cfgmgr);
    }
}
