package com.garrotia.projectx.dungeon.util;

import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.item.config.LevelConfig;
import com.garrotia.projectx.item.data.EquipmentModifiers;
import com.garrotia.projectx.item.data.LevelItem;

/**
 * Advances a {@link Dungeoneer}: a knight in a dungeon, whose other actors it may target.
 */
public class DungeoneerAdvancer extends ActorLogic
{
    /**
     * The dungeon in which the dungeoneer moves.
     */
    public interface Environment extends ActorLogic.ActorLogicHost
    {
    }

    /**
     * Applies what a piece of equipment at its current level and its variants add to the
     * equipment modifiers, for an attack with a weapon of the given config class (or none), and
     * returns what they add to the damage.
     */
    public static DamageModifier updateEquipmentModifiers (
        ConfigManager cfgmgr, LevelItem item, EquipmentModifiers emod, Class wclass)
    {
        CompositeDamageModifier dmod = new CompositeDamageModifier();
        // Without a level config the level adds nothing, but the variants below still apply.
        LevelConfig lconfig = item.getLevelConfig(cfgmgr, -1);
        if (lconfig != null) {
            lconfig.applyModifiers(emod, LevelConfig.Weapons.forClass(wclass));
            dmod.add(lconfig);
        }
        // Variants apply whether or not a level config was found, and after the level's own
        // modifiers.
        item.updateVariantModifiers(cfgmgr, emod);
        item.addVariantsTo(cfgmgr, dmod);
        return dmod;
    }

    public DungeoneerAdvancer (Environment env, Dungeoneer dungeoneer, int timestamp)
    {
        super(env, dungeoneer, timestamp);
    }
}
