package com.garrotia.projectx.dungeon.util;

import org.junit.Test;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.LevelConfig;
import com.garrotia.projectx.item.data.LevelItem;

import static org.junit.Assert.assertEquals;

/**
 * What a knight's equipment adds: the power that the minimap's danger level shows, and the
 * health that the party grants.
 */
public class DamageUtilTest
{
    /** Power counts the two best gear values over 2.8 and the two best weapons over 4, over 90:
     * gear tops 28 and 14 and weapon tops 20 and 20 give 25 / 90, the minimap's second level. */
    @Test
    public void relativePowerCountsTheTopTwoOfGearAndWeapons ()
    {
        PlayerObject plobj = new PlayerObject();
        // Sixteen slots. Every index the tests equip into must lie within them.
        plobj.equipment = new long[16];
        equip(plobj, 0, new ItemConfig.Helm(), 14, null);
        equip(plobj, 1, new ItemConfig.Armor(), 28, null);
        equip(plobj, 2, new ItemConfig.Shield(), 7, null);
        equip(plobj, 6, new ItemConfig.Sword(), 5, null);
        equip(plobj, 7, new ItemConfig.Handgun(), 20, null);
        equip(plobj, 8, new ItemConfig.Bomb(), 20, null);
        float power = DamageUtil.getRelativePower(plobj, _cfgmgr, 10);
        // The third-best values fall out: the shield (7) among gear and the sword (5) among
        // weapons. 28/2.8 + 14/2.8 + 20/4 + 20/4 = 25.
        assertEquals(25f / 90f, power, 1e-5f);
        // The minimap level is the power in sixths, rounded up: 25/90 × 6 ≈ 1.67 gives 2.
        assertEquals(2, (int)Math.ceil(power * 6));
    }

    /** Health comes from the levels of the equipped gear, trinkets and weapons, each from its
     * depth on. */
    @Test
    public void healthIncreaseSumsEquippedLevels ()
    {
        PlayerObject plobj = new PlayerObject();
        plobj.equipment = new long[16];
        equip(plobj, 1, new ItemConfig.Armor(), 1, health(40, 0));
        equip(plobj, 10, new ItemConfig.Trinket(), 1, health(20, 0));
        equip(plobj, 9, new ItemConfig.Sword(), 1, health(15, 10));
        // A knight with nothing equipped gets no health.
        assertEquals(0, DamageUtil.getHealthIncrease(new PlayerObject() {{
            equipment = new long[16]; }}, _cfgmgr, 10));
        // At depth 9 the sword's bonus (from depth 10) is left out: 40 + 20.
        assertEquals(60, DamageUtil.getHealthIncrease(plobj, _cfgmgr, 9));
        // From depth 10 all three count: 40 + 20 + 15.
        assertEquals(75, DamageUtil.getHealthIncrease(plobj, _cfgmgr, 10));
    }

    /** Equips in the slot an item of a new config of the implementation, rarity and level. */
    protected void equip (
        PlayerObject plobj, int slot, ItemConfig.Level impl, int rarity, LevelConfig level)
    {
        // Rarity is what the power counts. A level is set only when given, so the power test's
        // items keep the implementation's own modifier.
        impl.rarity = rarity;
        if (level != null) {
            impl.globalModifier = level;
        }
        ItemConfig config = new ItemConfig();
        config.setName("Item " + (++_count));
        config.implementation = impl;
        _cfgmgr.getGroup(ItemConfig.class).addConfig(config);
        LevelItem item = new LevelItem(new ConfigReference<ItemConfig>(config.getName()));
        // The id is taken before use, so ids start at 1. The equipment slot holds that id.
        item.setItemId(_count);
        plobj.addToItems(item);
        plobj.equipment[slot] = _count;
    }

    protected static LevelConfig health (int health, int minDepth)
    {
        LevelConfig.HealthBonus bonus = new LevelConfig.HealthBonus();
        bonus.health = health;
        bonus.minDepth = minDepth;
        return bonus;
    }

    /**
     * JUnit makes a new instance per test method, so each test gets its own config manager and
     * count.
     */
    protected ConfigManager _cfgmgr = new ConfigManager(null, null, "config/");
    protected int _count;
}
