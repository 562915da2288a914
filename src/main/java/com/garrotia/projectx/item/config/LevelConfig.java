/*
 * Defines the effects that an item level can have. Each subclass overrides a few hooks: damage
 * scaling, defense, resistance, health, equipment modifiers and tooltip pills. The base class
 * makes each of these hooks neutral: it returns the input unchanged, returns zero, or does
 * nothing. Bonus-bearing subclasses do not use their raw number directly; they pass it through an
 * ItemValueKey together with their bonus and positive settings. Compound runs a list of levels in
 * order. WeaponClass forwards to one nested level only when the weapon's class matches. The
 * overloads that take a weapon turn it into its runtime class, or into null, before dispatching to
 * the Class overloads that subclasses override.
 */
package com.garrotia.projectx.item.config;

import com.samskivert.util.StringUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.config.IconConfig;
import com.garrotia.projectx.dungeon.util.DamageModifier;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.dungeon.util.DefenseModifier;
import com.garrotia.projectx.item.data.EquipmentModifiers;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.DeepObject;
import com.garrotia.util.MessageBundle;

import java.util.List;

/**
 * These are the only subclasses the editor offers; DamageBonus and the deprecated subclasses are
 * left out of this list.
 */
@EditorTypes(
{
    LevelConfig.Empty.class,
    LevelConfig.RelativeDamageBonus.class,
    LevelConfig.TaggedDamageBonus.class,
    LevelConfig.AttackSpeedChange.class,
    LevelConfig.DefenseIncrease.class,
    LevelConfig.HealthBonus.class,
    LevelConfig.SpeedChange.class,
    LevelConfig.ChargeTimeReduction.class,
    LevelConfig.Compound.class,
    LevelConfig.WeaponClass.class,
    LevelConfig.Pill.class,
})
public class LevelConfig extends DeepObject
    implements Exportable, Streamable, DamageModifier, DefenseModifier, ItemCodes
{
    // Ties each weapon kind to the ItemConfig subclass used for that kind. WeaponClass and
    // applyModifiers use these classes to test a weapon's class.
    public enum Weapons
    {
        SWORD(ItemConfig.Sword.class),
        HANDGUN(ItemConfig.Handgun.class),
        BOMB(ItemConfig.Bomb.class);

        protected Class _wclass;

        Weapons (Class wclass)
        {
            _wclass = wclass;
        }

        /**
         * Returns the weapon kind whose items have configs of the given class, or null.
         */
        public static Weapons forClass (Class wclass)
        {
            // Uses identity on Class objects, so only an exact match counts; a subclass of one of
            // these configs gives null.
            for (Weapons weapon : values()) {
                if (weapon._wclass == wclass) {
                    return weapon;
                }
            }
            return null;
        }

        public Class getWClass ()
        {
            return _wclass;
        }

        public String icon ()
        {
            // Builds the path from the constant's name, e.g. HANDGUN gives
            // "ui/icon/inventory/icon_handgun.png".
            return "ui/icon/inventory/icon_" + name().toLowerCase() + ".png";
        }
    }

    public static class Empty extends LevelConfig
    {
    }

    // Shared base for the depth-gated and tag-gated bonuses; its own modifyDamage ignores depth,
    // weapon and capped.
    public static class DamageBonus extends LevelConfig
    {
        @Editable(min = -1, max = 1, step = .01)
        public float damage = 0;

        @Editable(hgroup="b")
        public ItemCodes.ItemBonus bonus = ItemCodes.ItemBonus.CUSTOM;

        @Editable(hgroup="b")
        public boolean positive = true;

        @Override public void modifyDamage (
                DamageSummary summary, int depth,
                Class wclass, boolean capped)
        {
            // Scales by one plus the resolved value, e.g. a resolved value of 0.2 passes a factor
            // of 1.2.
            summary.scaleAllDamage(-1, 1 + getDamage());
        }

        protected float getDamage ()
        {
            // The DAMAGE key turns the raw damage, bonus and sign into the value used by every
            // subclass.
            return ItemCodes.ItemValueKey.DAMAGE.value(
                bonus, positive, damage);
        }
    }

    public static class RelativeDamageBonus extends DamageBonus
    {
        @Editable(min = 0, hgroup="d")
        public int startDepth;

        @Editable(hgroup="d")
        public boolean capped = true;

        @Override public void modifyDamage (
                DamageSummary summary, int depth,
                Class wclass, boolean capped)
        {
            // Does nothing below startDepth. When the field this.capped is set, the capped scaling
            // applies whatever the caller passes. Otherwise the uncapped scaling applies only when
            // the caller's capped argument is false, so an uncapped bonus does nothing in a capped
            // call.
            if (depth >= startDepth) {
                if (this.capped) {
                    summary.scaleCapped(getDamage());
                } else if (!capped){
                    summary.scaleAllDamage(-1, 1 + getDamage(), true);
                }
            }
        }
    }

    public static class TaggedDamageBonus extends DamageBonus
    {
        @Editable
        public String tag = "";

        @Override public void modifyDamage (
                DamageSummary summary, int depth,
                Class wclass, boolean capped)
        {
            // With no tag set, the bonus has no effect.
            if (!StringUtil.isBlank(tag)) {
                summary.scaleTag(tag, getDamage());
            }
        }
    }

    // Neutral default: defense passes through unchanged unless a subclass overrides it.
    public float modifyDefense (float amount)
    {
        return amount;
    }

    public float modifyDefense (float amount, DamageSummary.DamageType type,
                                ConfigManager cfgmgr, int depth, int rarity)
    {
        // Discards type, cfgmgr, depth and rarity and delegates to the one-argument form, so a
        // subclass that overrides only that form affects both entry points.
        return modifyDefense(amount);
    }

    public void applyDefense (ConfigManager cfgmgr, DamageSummary summary,
                              int depth, int rarity)
    {
        // Do nothing.
    }

    public int modifyResistance (int resist)
    {
        return resist;
    }

    // Gives no resistance, whatever the mask.
    public int getResistance (int mask, int resist)
    {
        return 0;
    }

    /** The level component rarity. */
    public int getRarity ()
    {
        // None of the nested subclasses override this, so every level here reports rarity 0.
        return 0;
    }

    public void modifyDamage (
            DamageSummary summary, int depth,
            ItemConfig.Weapon weapon, boolean capped)
    {
        // A null weapon becomes a null class, which WeaponClass never matches because equals on a
        // Class is false for null.
        modifyDamage(summary, depth,
            weapon != null ? weapon.getClass() : null, capped);
    }

    public void modifyDamage (
            DamageSummary summary, int depth,
            Class wclass, boolean capped)
    {
        // no-op
    }

    public int healthIncrease (int depth)
    {
        return 0;
    }

    // from interface DefenseModifier
    public int adjustDefense (int baseDefense)
    {
        // Goes through the one-argument modifyDefense and truncates toward zero, e.g. base 10 with
        // a DefenseIncrease of 2.5 gives 12.5, which becomes 12.
        return (int)modifyDefense(baseDefense);
    }

    // from interface DefenseModifier
    public int bonusDefense (int damage, int adjDefense)
    {
        return 0;
    }

    // from interface DefenseModifier
    public float adjustDamage (
        float damage, DamageSummary.DamageType dmgType, ConfigManager cfgmgr, int level, int rarity)
    {
        return damage;
    }

    /**
     * Applies the level's modifiers for attacks with the given class of weapon.
     */
    public void applyModifiers (EquipmentModifiers modifiers, Weapons item)
    {
        // Uses the class registered for the weapon kind instead of the class of a weapon instance;
        // a null kind passes null.
        updateModifiers(modifiers, (item == null) ? null : item.getWClass());
    }

    /**
     * Returns the translatable description of the level's effect ("" for none).
     */
    public String getDescription ()
    {
        return "";
    }

    public void updateModifiers (
            EquipmentModifiers modifiers, ItemConfig.Weapon weapon)
    {
        // Same conversion to the runtime class as in modifyDamage, so subclasses only override the
        // Class form.
        updateModifiers(modifiers, weapon != null ? weapon.getClass() : null);
    }

    public void updateModifiers (
            EquipmentModifiers modifiers, Class wclass)
    {
        // no-op
    }

    /**
     * Adds to the provided list any components for pill notifications.
     */
    protected void getPills (ProjectXContext ctx, MessageBundle msgs,
                             List<Component> pills)
    {
        // Do nothing.
    }

    public static class AttackSpeedChange extends LevelConfig
    {
        @Editable(min=-1, step=.01)
        public float speed = 0;

        @Editable(hgroup="b")
        public ItemBonus bonus = ItemBonus.CUSTOM;

        @Editable(hgroup="b")
        public boolean positive = true;

        @Override public void updateModifiers (
                EquipmentModifiers modifier, Class wclass)
        {
            // Adds to attackSpeed instead of setting it, so several levels accumulate into one
            // EquipmentModifiers.
            modifier.attackSpeed += ItemCodes.ItemValueKey.SPEED.value(
                bonus, positive, speed);
        }
    }

    /**
     * No longer used.
     */
    @Deprecated
    public static class DefenseBonus extends LevelConfig
    {
        @Editable(min = -1, step = .01)
        public float defense = 0;

        @Override public float modifyDefense (float amount)
        {
            // Multiplies by one plus defense, e.g. 10 with defense 0.2 gives 12.
            return amount *= 1 + defense;
        }
    }

    public static class DefenseIncrease extends LevelConfig
    {
        @Editable(step = .01)
        public float defense = 0;

        @Override public float modifyDefense (float amount)
        {
            // Adds a flat amount only to positive defense; zero or negative input gives 0, e.g. -3
            // becomes 0, while 10 with 2.5 gives 12.5.
            return amount > 0 ? (amount += defense) : 0;
        }
    }

    /**
     * No longer used.
     */
    @Deprecated
    public static class StatusResistBonus extends LevelConfig
    {
        @Editable
        public int resist = 0;

        @Override public int modifyResistance (int resist)
        {
            // Adds the field to the incoming value, which the parameter of the same name shadows.
            return resist + this.resist;
        }
    }

    /**
     * No longer used.
     */
    @Deprecated
    public static class StatusChanceBonus extends LevelConfig
    {
        @Editable(min = -1, step = .01)
        public float chance = 0;

        @Override public void modifyDamage (
                DamageSummary summary, int depth,
                Class wclass, boolean capped)
        {
            // Passes one plus chance as a factor, e.g. 0.1 gives 1.1.
            summary.modifyChance(1 + chance);
        }
    }

    /**
     * No longer used.
     */
    @Deprecated
    public static class StatusPowerBonus extends LevelConfig
    {
        @Editable(min = -1, step = .01)
        public float power = 0;

        @Override public void modifyDamage (
                DamageSummary summary, int depth,
                Class wclass, boolean capped)
        {
            summary.modifyPower(1 + power);
        }
    }

    public static class HealthBonus extends LevelConfig
    {
        @Editable
        public int health = 40;

        @Editable(min = 0)
        public int minDepth = 0;

        @Editable(hgroup="b")
        public ItemCodes.ItemBonus bonus = ItemCodes.ItemBonus.CUSTOM;

        @Editable(hgroup="b")
        public boolean positive = true;

        @Override public int healthIncrease (int depth)
        {
            // Contributes nothing below minDepth; at or beyond it, the HEALTH key resolves the raw
            // health, which is 40 by default.
            return depth >= minDepth ? ItemCodes.ItemValueKey.HEALTH.value(
                bonus, positive, health) : 0;
        }
    }

    public static class SpeedChange extends LevelConfig
    {
        @Editable(min = -1, step = .01)
        public float speed = 0;

        @Editable(hgroup="b")
        public ItemBonus bonus = ItemBonus.CUSTOM;

        @Editable(hgroup="b")
        public boolean positive = true;

        @Override public void updateModifiers (
                EquipmentModifiers modifier, Class wclass)
        {
            // Uses the same SPEED key as AttackSpeedChange, but adds into speed instead of
            // attackSpeed.
            modifier.speed += ItemCodes.ItemValueKey.SPEED.value(
                bonus, positive, speed);
        }
    }

    public static class ChargeTimeReduction extends LevelConfig
    {
        @Editable(step=.01)
        public float reduction = 0;

        @Editable(hgroup="b")
        public ItemBonus bonus = ItemBonus.CUSTOM;

        @Editable(hgroup="b")
        public boolean positive = true;

        @Override public void updateModifiers (
                EquipmentModifiers modifiers, Class wclass)
        {
            // The resolved value is added to chargeTime as is.
            modifiers.chargeTime += ItemCodes.ItemValueKey.CHARGE.value(
                bonus, positive, reduction);
        }
    }

    public static class Compound extends LevelConfig
    {
        @Editable
        public LevelConfig[] levels = new LevelConfig[0];

        @Override public void modifyDamage (
                DamageSummary summary, int depth,
                Class wclass, boolean capped)
        {
            // Applies each child in array order to the same summary, so their scalings stack.
            for (LevelConfig level : levels) {
                level.modifyDamage(summary, depth, wclass, capped);
            }
        }

        @Override public float modifyDefense (float amount)
        {
            for (LevelConfig level : levels) {
                // Passes the amount through each child in order, and the order changes the result:
                // 10 with +2 and then ×1.5 gives 18, while the reverse order gives 17.
                amount = level.modifyDefense(amount);
            }
            return amount;
        }

        @Override public int modifyResistance (int amount)
        {
            for (LevelConfig level : levels) {
                amount = level.modifyResistance(amount);
            }
            return amount;
        }

        @Override public int healthIncrease (int depth)
        {
            // Sums what the children give; an empty array gives 0.
            int health = 0;
            for (LevelConfig level : levels) {
                health += level.healthIncrease(depth);
            }
            return health;
        }

        @Override public void updateModifiers (
                EquipmentModifiers modifiers, Class wclass)
        {
            // Each child adds into the same modifiers object, so their changes accumulate.
            for (LevelConfig level : levels) {
                level.updateModifiers(modifiers, wclass);
            }
        }

        @Override protected void getPills (
                ProjectXContext ctx, MessageBundle msgs, List<Component> pills)
        {
            // A Pill nested inside a WeaponClass adds nothing here, because WeaponClass keeps the
            // base no-op getPills.
            for (LevelConfig level : levels) {
                level.getPills(ctx, msgs, pills);
            }
        }
    }

    public static class WeaponClass extends LevelConfig
    {
        @Editable
        public Weapons weaponClass = Weapons.SWORD;

        /**
         * Defaults to a ChargeTimeReduction of 0, which changes nothing until it is edited.
         */
        @Editable
        public LevelConfig level = new ChargeTimeReduction();

        @Override public void modifyDamage (
                DamageSummary summary, int depth,
                Class wclass, boolean capped)
        {
            // Only the damage and modifier hooks are gated by the class check; the nested level's
            // defense, resistance and health hooks are never reached through WeaponClass, which
            // keeps the neutral defaults.
            if (weaponClass.getWClass().equals(wclass)) {
                level.modifyDamage(summary, depth, wclass, capped);
            }
        }

        @Override public void updateModifiers (
                EquipmentModifiers modifiers, Class wclass)
        {
            if (weaponClass.getWClass().equals(wclass)) {
                level.updateModifiers(modifiers, wclass);
            }
        }
    }

    public static class Pill extends LevelConfig
    {
        /**
         * A message key; getPills translates it through the bundle it is given.
         */
        @Editable
        public String description = "";

        @Editable
        public IconConfig.Image icon = new IconConfig.Image();

        @Editable
        public boolean bonus = true;

        @Override protected void getPills (
                ProjectXContext ctx, MessageBundle msgs, List<Component> pills)
        {
            // Fills the bonus tooltip layout from name and value pairs: Bonus or Penalty
            // colouring, the translated description, the icon file, and a flag saying whether an
            // icon file is set.
            pills.add(new UserInterface(ctx, "ui/window/tooltip_parts/bonus.dat",
                "Color", bonus ? "Bonus" : "Penalty",
                "Description", msgs.get(description),
                "Bonus Icon", icon.file,
                "Toggle Icon", icon.file != null));
        }
    }
}
