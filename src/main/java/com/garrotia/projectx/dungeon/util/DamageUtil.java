package com.garrotia.projectx.dungeon.util;

import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.config.AttackConfig;
import com.garrotia.projectx.dungeon.config.DamageConfig;
import com.garrotia.projectx.dungeon.config.DungeonActionConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.FireActionConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.LevelConfig;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.ActorConfig;

/**
 * Works out what a player's equipment and a monster's attacks add to the damage rules.
 */
public final class DamageUtil
{
    /**
     * Returns the health that the levels of the player's equipped gear and weapons add at the
     * given depth.
     */
    public static int getHealthIncrease (PlayerObject plobj, ConfigManager cfgmgr, int depth)
    {
        // Empty slots and items with no current level config add nothing.
        int health = 0;
        for (int slot : ItemCodes.SLOT_INDEXES) {
            health += getHealthIncrease(plobj.getEquipmentItem(slot), cfgmgr, depth);
        }
        for (int slot : ItemCodes.WEAPON_SLOTS) {
            health += getHealthIncrease(plobj.getEquipmentItem(slot), cfgmgr, depth);
        }
        return health;
    }

    /**
     * Returns the player's power for the danger level of the party, rated as the party rates each
     * member (see LevelParty.getPower): the two best gear values over 2.8 and the two best weapon
     * values over 4, over 90. The rating is the same at every depth.
     */
    public static float getRelativePower (PlayerObject plobj, ConfigManager cfgmgr, int depth)
    {
        // Gear values 140 and 112 give 252 / 2.8 = 90. Weapon values 200 and 160 give 360 / 4 =
        // 90. The power is (90 + 90) / 90 = 2.
        return (getTopTwoValue(plobj, cfgmgr, ItemCodes.GEAR_SLOTS) / 2.8f +
            getTopTwoValue(plobj, cfgmgr, ItemCodes.WEAPON_SLOTS) / 4f) / 90f;
    }

    /**
     * Returns the defense that the gear gives against the damage type at its given level (-1 for
     * its current level), as shown in its tooltip (at depth 30).
     */
    public static float getDefenseValue (
        LevelItem item, DamageSummary.DamageType type, ConfigManager cfgmgr, int level)
    {
        // Items that are not gear give no defense.
        ItemConfig.Gear gear = item.getOriginalAs(ItemConfig.Gear.class, cfgmgr);
        if (gear == null) {
            return 0f;
        }
        // Always rated at the tooltip depth, whatever depth the player is at.
        float defense = gear.defense.getDefense(cfgmgr, type, TOOLTIP_DEPTH, gear.rarity);
        LevelConfig config = item.getLevelConfig(cfgmgr, level);
        // Without a level config the base defense stands.
        return (config == null) ? defense :
            config.modifyDefense(defense, type, cfgmgr, TOOLTIP_DEPTH, gear.rarity);
    }

    /**
     * Returns the resistance that the gear gives against the status conditions of the mask at its
     * given level (-1 for its current level).
     */
    public static int getResist (LevelItem item, int mask, ConfigManager cfgmgr, int level)
    {
        ItemConfig.Gear gear = item.getOriginalAs(ItemConfig.Gear.class, cfgmgr);
        if (gear == null) {
            return 0;
        }
        int resist = gear.defense.getResist(mask);
        LevelConfig config = item.getLevelConfig(cfgmgr, level);
        // Without a level config the base resistance stands.
        return (config == null) ? resist : config.modifyResistance(resist);
    }

    /**
     * Returns the defense that the player's equipped gear (helm, armor and shield) gives against
     * the damage type, at the gear's current levels or, if max, at their highest levels.
     */
    public static float getDefenseValue (
        PlayerObject plobj, DamageSummary.DamageType type, ConfigManager cfgmgr, boolean max)
    {
        float defense = 0f;
        for (int slot : ItemCodes.GEAR_SLOTS) {
            LevelItem item = plobj.getEquipmentItem(slot);
            if (item != null) {
                // Empty gear slots are skipped.
                defense += getDefenseValue(item, type, cfgmgr, getLevel(item, cfgmgr, max));
            }
        }
        return defense;
    }

    /**
     * Returns the resistance that the player's equipped gear gives against the status
     * conditions of the mask, at the gear's current levels or, if max, at their highest levels.
     */
    public static int getResist (PlayerObject plobj, int mask, ConfigManager cfgmgr, boolean max)
    {
        int resist = 0;
        for (int slot : ItemCodes.GEAR_SLOTS) {
            LevelItem item = plobj.getEquipmentItem(slot);
            if (item != null) {
                resist += getResist(item, mask, cfgmgr, getLevel(item, cfgmgr, max));
            }
        }
        return resist;
    }

    /**
     * Returns the sum of the two highest values of the items equipped in the slots.
     */
    protected static float getTopTwoValue (PlayerObject plobj, ConfigManager cfgmgr, int[] slots)
    {
        // Both start at 0, so empty slots or fewer than two items count as 0. Values 5, 9 and 7
        // give 9 + 7 = 16. Two equal bests both count: 9 and 9 give 18.
        float max1 = 0f, max2 = 0f;
        for (int slot : slots) {
            LevelItem item = plobj.getEquipmentItem(slot);
            float value = (item == null) ? 0f : item.getValue(cfgmgr);
            if (value > max1) {
                max2 = max1;
                max1 = value;
            } else if (value > max2) {
                max2 = value;
            }
        }
        return max1 + max2;
    }

    /**
     * Returns the level to rate the item at: -1 for its current one, or its highest.
     */
    protected static int getLevel (LevelItem item, ConfigManager cfgmgr, boolean max)
    {
        // -1 asks for the item's current level.
        if (!max) {
            return -1;
        }
        ItemConfig.Level levels = item.getOriginalAs(ItemConfig.Level.class, cfgmgr);
        // Levels count from 0, so the highest is one below the maximum: a maximum of 5 gives 4.
        // The clamp turns a maximum of 0 into level 0, never -1.
        return (levels == null) ? -1 : Math.max(0, levels.getMaxLevel(cfgmgr) - 1);
    }

    /**
     * Returns the union of the damage flags of the damage dealt by the given attacks: that of
     * the damage actions they fire and of the detonations of the bullets they spawn.
     */
    public static int getDamageFlags (ConfigManager cfgmgr, AttackConfig.AttackReference[] attacks)
    {
        // Flags are ORed, so order and repeats make no difference, and attacks without an original
        // are skipped.
        int flags = 0;
        for (AttackConfig.AttackReference attack : attacks) {
            AttackConfig.Original aorig = AttackConfig.getOriginalAttack(cfgmgr, attack.ref);
            if (aorig == null) {
                continue;
            }
            for (FireActionConfig.FireActionReference fref : aorig.fireRefs) {
                FireActionConfig fconfig = cfgmgr.getConfig(FireActionConfig.class, fref.ref);
                // Fire actions with no config or original are skipped.
                FireActionConfig.Original forig =
                    (fconfig == null) ? null : fconfig.getOriginal(cfgmgr);
                if (forig != null) {
                    flags |= getDamageFlags(cfgmgr, forig.action);
                }
            }
        }
        return flags;
    }

    /**
     * Returns the damage flags of the damage that the action deals.
     */
    protected static int getDamageFlags (ConfigManager cfgmgr, ActionConfig action)
    {
        DamageConfig damage = null;
        // Only region and target damage actions, and bullets spawned by the action, yield flags.
        // Every other action gives 0.
        if (action instanceof DungeonActionConfig.DamageRegion) {
            damage = ((DungeonActionConfig.DamageRegion)action).damage;
        } else if (action instanceof DungeonActionConfig.DamageTarget) {
            damage = ((DungeonActionConfig.DamageTarget)action).damage;
        } else if (action instanceof ActionConfig.SpawnActor) {
            ActorConfig config = cfgmgr.getConfig(
                ActorConfig.class, ((ActionConfig.SpawnActor)action).actor);
            ActorConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            if (original instanceof DungeonActorConfig.Bullet) {
                ActionConfig detonation = ((DungeonActorConfig.Bullet)original).detonationAction;
                // A spawned bullet counts only through its detonation, which is checked the same
                // way. A bullet without one gives 0.
                return (detonation == null) ? 0 : getDamageFlags(cfgmgr, detonation);
            }
        }
        return (damage == null) ? 0 : damage.getDamageFlags();
    }

    /**
     * Returns the health that the item's current level adds at the given depth.
     */
    protected static int getHealthIncrease (LevelItem item, ConfigManager cfgmgr, int depth)
    {
        // A null item or one without a current level config adds no health.
        LevelConfig config = (item == null) ? null : item.getLevelConfig(cfgmgr);
        return (config == null) ? 0 : config.healthIncrease(depth);
    }

    /**
     * Holds only static methods and is never instantiated.
     */
    private DamageUtil ()
    {
    }

    /** The depth at which item tooltips show values. */
    protected static final int TOOLTIP_DEPTH = 30;
}
