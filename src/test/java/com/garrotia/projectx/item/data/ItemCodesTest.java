package com.garrotia.projectx.item.data;

import org.junit.Test;

import com.garrotia.projectx.item.data.ItemCodes.ItemBonus;
import com.garrotia.projectx.item.data.ItemCodes.ItemValueKey;

import static org.junit.Assert.assertEquals;

/**
 * The upgrade bonus steps that item tooltips name and that attack speed is capped by.
 */
public class ItemCodesTest
{
    /** An amount is named by the smallest bonus whose steps cover it (0.15 of damage is MEDIUM,
     * 0.16), whatever its sign; past six steps it is MAXIMUM. A custom amount is taken as given;
     * values are capped at six steps. */
    @Test
    public void bonusStepsNameAndCapValues ()
    {
        assertEquals("m.low", ItemValueKey.DAMAGE.key(0f));
        assertEquals("m.medium", ItemValueKey.DAMAGE.key(0.15f));
        // The sign is ignored: -0.16 is named like 0.16.
        assertEquals("m.medium", ItemValueKey.DAMAGE.key(-0.16f));
        assertEquals("m.maximum", ItemValueKey.DAMAGE.key(0.5f));
        // With a named bonus the amount is ignored.
        assertEquals("m.high", ItemValueKey.SPEED.key(ItemBonus.HIGH, 0.01f));
        // A custom bonus is named by its amount: 0.19 is ULTRA.
        assertEquals("m.ultra", ItemValueKey.SPEED.key(ItemBonus.CUSTOM, 0.19f));

        assertEquals(7, ItemValueKey.HEALTH.value(ItemBonus.CUSTOM, false, 7));
        // Six steps of health at 40 a step is 240. Below zero the cap mirrors.
        assertEquals(240f, ItemValueKey.HEALTH.capped(300f), 0f);
        assertEquals(-240f, ItemValueKey.HEALTH.capped(-300f), 0f);
        // Within the cap a value passes unchanged.
        assertEquals(-0.1f, ItemValueKey.SPEED.capped(-0.1f), 0f);
    }
}
