package com.garrotia.projectx.item.data;

import org.junit.Test;

import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;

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
        other = item("Heat Core");
        other.setExpire(1000L);
        assertFalse(core.isEquivalent(other));
        core.setExpire(1000L);
        assertTrue(core.isEquivalent(other));
        other = item("Heat Core");
        other.setCursed(true);
        assertFalse(item("Heat Core").isEquivalent(other));

        LevelItem sword = new LevelItem(ref("Heat Core"));
        assertFalse(sword.isEquivalent(item("Heat Core")));
        LevelItem leveled = new LevelItem(ref("Heat Core"));
        assertTrue(sword.isEquivalent(leveled));
        leveled._level = 2;
        assertFalse(sword.isEquivalent(leveled));
    }

    /** An item expires at its expiry time; one without expiry never does. Bound items come
     * first in ingredient order, then by config name. */
    @Test
    public void expiryAndBoundFirstOrder ()
    {
        Item core = item("Heat Core");
        assertFalse(core.hasExpired(Long.MAX_VALUE));
        core.setExpire(1000L);
        assertFalse(core.hasExpired(999L));
        assertTrue(core.hasExpired(1000L));

        Item bound = item("Zeal"), spark = item("Spark");
        bound.setLocked(true);
        assertTrue(ItemCodes.lockedFirstOrdering.compare(bound, spark) < 0);
        assertTrue(ItemCodes.lockedFirstOrdering.compare(spark, core) > 0);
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
