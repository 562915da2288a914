/*
 * Runs Item and LevelItem rules on instances made straight from config references, with nothing
 * registered except in the heat test. That test fills a ConfigManager by hand so LevelItem can
 * follow the chain from the Sword item config to its property config and on to its level table.
 * The level count comes from the table, and the base and max heat come from the properties. Each
 * equivalence check changes one field at a time, so a false result pins the difference on that
 * field.
 */
package com.garrotia.projectx.item.data;

import java.util.Arrays;

import org.junit.Test;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.ItemPropertyConfig;
import com.garrotia.projectx.item.config.LevelConfig;
import com.garrotia.projectx.item.config.LevelTableConfig;

import static org.junit.Assert.*;

/**
 * The item rules that the item manager stacks, consumes and expires items by.
 */
public class ItemTest
{
    /** Items stack only with items of the same kind, config, binding, curse, permanence,
     * expiry and (for leveled items) level. */
    @Test
    public void itemsStackOnlyWithLikeItems ()
    {
        Item core = item("Heat Core"), other = item("Heat Core");
        assertTrue(core.isEquivalent(other));
        assertFalse(core.isEquivalent(item("Spark")));
        other.setLocked(true);
        assertFalse(core.isEquivalent(other));
        // The item is rebuilt so that the lock set above does not carry into the expiry check.
        other = item("Heat Core");
        other.setExpire(1000L);
        assertFalse(core.isEquivalent(other));
        // Giving both items the same expiry makes them equivalent again, so expiry is compared by
        // value.
        core.setExpire(1000L);
        assertTrue(core.isEquivalent(other));
        other = item("Heat Core");
        other.setCursed(true);
        // A fresh item stands on the left because core now carries an expiry.
        assertFalse(item("Heat Core").isEquivalent(other));

        LevelItem sword = new LevelItem(ref("Heat Core"));
        // A LevelItem and a plain Item of the same config are not equivalent, so the kind of item
        // counts.
        assertFalse(sword.isEquivalent(item("Heat Core")));
        LevelItem leveled = new LevelItem(ref("Heat Core"));
        assertTrue(sword.isEquivalent(leveled));
        // The level is written directly; both level items were equivalent at their default level,
        // and level 2 breaks that.
        leveled._level = 2;
        assertFalse(sword.isEquivalent(leveled));
    }

    /** An item expires at its expiry time; one without expiry never does. Bound items come
     * first in ingredient order, then by config name. */
    @Test
    public void expiryAndBoundFirstOrder ()
    {
        Item core = item("Heat Core");
        // With no expiry set, the item is not expired even at the largest possible time.
        assertFalse(core.hasExpired(Long.MAX_VALUE));
        core.setExpire(1000L);
        // 999 is not expired but 1000 is, so an item counts as expired from its expiry time
        // onward.
        assertFalse(core.hasExpired(999L));
        assertTrue(core.hasExpired(1000L));

        Item bound = item("Zeal"), spark = item("Spark");
        bound.setLocked(true);
        // The bound "Zeal" sorts before the unbound "Spark", although "Spark" comes first by name,
        // so binding outranks the name.
        assertTrue(ItemCodes.lockedFirstOrdering.compare(bound, spark) < 0);
        // Both items are unbound, so they fall back to name order and "Heat Core" comes before
        // "Spark".
        assertTrue(ItemCodes.lockedFirstOrdering.compare(spark, core) > 0);
    }

    /** Adding heat fills a level by the span between the heats that heatSequence gives for it
     * (base 10 and max 100 over four levels: 0, 10, 43, 100). */
    @Test
    public void heatFillsTheLevelSpanOfTheHeatSequence ()
    {
        ConfigManager cfgmgr = new ConfigManager(null, null, "config/");
        LevelTableConfig table = new LevelTableConfig();
        table.setName("levels");
        LevelTableConfig.Levels levels = new LevelTableConfig.Levels();
        // Four levels give the level count of 4 that heatSequence is checked with below.
        levels.levels = new LevelConfig[] {
            new LevelConfig.Empty(), new LevelConfig.Empty(), new LevelConfig.Empty(),
            new LevelConfig.Empty() };
        table.implementation = levels;
        cfgmgr.getGroup(LevelTableConfig.class).addConfig(table);
        ItemPropertyConfig.LevelItemProps props = new ItemPropertyConfig.LevelItemProps();
        props.baseHeat = 10;
        props.maxHeat = 100;
        props.levelTable = new ConfigReference<LevelTableConfig>("levels");
        ItemPropertyConfig.Level propTable = new ItemPropertyConfig.Level();
        propTable.itemProps = new ItemPropertyConfig.LevelItemProps[] { props };
        ItemPropertyConfig propConfig = new ItemPropertyConfig();
        propConfig.setName("props");
        propConfig.implementation = propTable;
        cfgmgr.getGroup(ItemPropertyConfig.class).addConfig(propConfig);
        ItemConfig.Sword impl = new ItemConfig.Sword();
        impl.itemProp = new ConfigReference<ItemPropertyConfig>("props");
        ItemConfig sword = new ItemConfig();
        sword.setName("Sword");
        sword.implementation = impl;
        cfgmgr.getGroup(ItemConfig.class).addConfig(sword);

        assertEquals(Arrays.asList(0, 10, 43, 100), LevelItem.heatSequence(10, 100, 4));
        LevelItem item = new LevelItem(ref("Sword"));
        // Level 1 spans heats 10 to 43, a width of 33, so adding 11 from heat 0 leaves 11/33 = 1/3
        // of the level filled.
        item.setLevelAndHeat(cfgmgr, 1, 0f);
        item.addHeat(11f, cfgmgr);
        assertEquals(1f / 3, item.getHeat(), 1e-5f);
    }

    protected static Item item (String name)
    {
        return new Item(ref(name));
    }

    protected static ConfigReference<ItemConfig> ref (String name)
    {
        return new ConfigReference<ItemConfig>(name);
    }
}
