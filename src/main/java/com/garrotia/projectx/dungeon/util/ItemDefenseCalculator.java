package com.garrotia.projectx.dungeon.util;

import com.google.common.collect.ImmutableList;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.export.util.GridUtil;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.VariantConfig;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.util.SlotUtil;
import com.garrotia.projectx.sprites.data.BattleSprite;

import java.util.Collection;

/**
 * Utility class to calculate a player's defense with items equipped.
 */
public final class ItemDefenseCalculator
    implements com.garrotia.presents.dobj.ChangeListener, ItemCodes
{
    static {
        // The list built here is discarded and nothing in this class reads it.
        ImmutableList.of(0, 4, 9, 14, 19, 25);
    }

    /**
     * Calculates the total defense the PlayerObject has with all items equipped.
     */
    public static int totalDefense (
            PlayerObject cloid, int damage, ConfigManager cfgmgr, boolean debleeper)
    {
        int defense = 0;
        for (int slotId : SLOT_INDEXES) {
            // slot 2 holds the weapons, which add no defense
            if (slotId == 2) {
                continue;
            }
            // Each slot's item is fetched with the index SlotUtil assigns that slot; an empty slot
            // yields null, which itemDefense counts as zero.
            LevelItem item = cloid.getEquipmentItem(
                    slotId, SlotUtil.getSlotIndex(slotId));
            // Passing true for debleeper lowers the level modifier from -1 to -2, so each item's
            // modifier is computed two levels down instead of one.
            defense += itemDefense(item, damage, cfgmgr, debleeper ? -2 : -1);
        }

        BattleSprite sprite = cloid.getActiveSprite();
        if (sprite != null) {
            // Sprite variants act on the summed item defense rather than on each item, so their
            // modifiers see the whole total.
            defense = applyVariantDefense(sprite.getVariants(), defense, damage, cfgmgr);
        }
        return defense;
    }

    /**
     * Calculates the amount of defense {@code item} adds to the item's wearer against damage
     * attempting to go through.
     */
    public static int itemDefense (LevelItem item, int damage, ConfigManager cfgmgr, int levelModifier) {
        // An empty slot adds no defense, so totalDefense may pass null here.
        if (item == null) {
            return 0;
        }
        // The cast assumes every equipped item's config is Gear; any other config type throws
        // ClassCastException.
        ItemConfig.Gear gear = (ItemConfig.Gear)item.getConfig(cfgmgr);
        DefenseModifier defenseModifier = item.getModifier(cfgmgr, levelModifier);
        int def = defenseModifier.adjustDefense(gear.defense.getResist(damage));
        if (item.hasVariants()) {
            def = applyVariantDefense(item.getVariants(), def, damage, cfgmgr);
        }

        return def;
    }

    /** Applies the defenses added by applying variants to a gear item. */
    private static int applyVariantDefense (
            Collection<ConfigReference<VariantConfig>> variants, int baseDefense, int damage, ConfigManager cfgmgr)
    {
        int bonus = 0;
        // Order matters: each modifier adjusts the running defense, and its bonus is computed from
        // the value just adjusted, so later variants see earlier changes.
        for (VariantConfig.Original variant : VariantConfig.resolveAll(cfgmgr, variants)) {
            DefenseModifier defenseModifier = variant.asGearBonus();
            if (defenseModifier != null) {
                baseDefense = defenseModifier.adjustDefense(baseDefense);
                bonus += defenseModifier.bonusDefense(damage, baseDefense);
            }
        }

        // Bonuses are summed apart and added once at the end, so they never feed into a later
        // variant's adjustDefense.
        return baseDefense + bonus;
    }

    /**
     * Calculates a player's total damage dealt with all of their items and battlesprite traits.
     */
    public static int totalDamage (
            PlayerObject cloid, DamageSummary.DamageType dmgtype, ConfigManager cfgmgr, boolean debleeper)
    {
        float total = 0.0f;
        // Only slot 2, the weapon slot, contributes damage, unlike the defense total, which skips
        // it.
        for (LevelItem item : cloid.getEquippedItems(new int[] { 2 })) {
            total += itemDamage(item, dmgtype, cfgmgr,
                    debleeper ? -2 : -1);
        }

        BattleSprite sprite = cloid.getActiveSprite();
        if (sprite != null) {
            // Sprite variants start from zero damage, so the result is only what the modifiers
            // add, using the sprite's own rarity.
            total += applyVariantDamage(sprite.getVariants(), 0f, sprite.getRarity(), dmgtype, cfgmgr);
        }

        // Damage is summed as a float and converted to int once, after all items and variants are
        // in.
        return GridUtil.toInt(total);
    }

    /** Calculates the damage a weapon will deal with all modifiers. */
    public static float itemDamage (
            LevelItem item, DamageSummary.DamageType dmgttype, ConfigManager cfgmgr, int levelModifier)
    {
        // Unlike itemDefense there is no null check, so item must be non-null.
        ItemConfig.Gear gear = (ItemConfig.Gear)item.getConfig(cfgmgr);
        DefenseModifier defenseModifier = item.getModifier(cfgmgr, levelModifier);
        float gearDamage = gear.defense.getDefense(
                cfgmgr, dmgttype, 30, gear.rarity);
        float total = defenseModifier.adjustDamage(gearDamage, dmgttype, cfgmgr,
                30, gear.rarity);

        // process variants
        if (item.hasVariants()) {
            total = applyVariantDamage(item.getVariants(), total, gear.rarity, dmgttype, cfgmgr);
        }

        return total;
    }

    /**
     * Applies the damage modifiers of {@code variants} to {@code baseDamage} for an item of rarity
     * {@code rarity}. Variants without a modifier are skipped.
     */
    private static float applyVariantDamage (
            Iterable<ConfigReference<VariantConfig>> variants,
            float baseDamage, int rarity, DamageSummary.DamageType dtype, ConfigManager cfgmgr)
    {
        for (VariantConfig.Original variant : VariantConfig.resolveAll(cfgmgr, variants)) {
            DefenseModifier defenseModifier = variant.asGearBonus();
            if (defenseModifier != null) {
                baseDamage = defenseModifier.adjustDamage(
                        baseDamage, dtype, cfgmgr, 30, rarity);
            }
        }

        return baseDamage;
    }

    /**
     * Calculates a player's total item score with all equipped items and battlesprite traits.
     */
    public static int totalItemScore (PlayerObject cloid, ConfigManager cfgmgr, int points) {
        int total = 0;
        for (int slotId : SLOT_INDEXES) {
            LevelItem item = cloid.getEquipmentItem(slotId, SlotUtil.getSlotIndex(slotId));
            if (item == null) {
                continue;
            }
            total += DamageUtil.getHealthIncrease(item, cfgmgr, points);
        }

        BattleSprite sprite = cloid.getActiveSprite();
        if (sprite != null) {
            total += sprite.getVariantTotal(cfgmgr);
        }
        return total;
    }
}
