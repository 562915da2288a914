package com.garrotia.projectx.data;

import org.junit.Test;

import com.garrotia.projectx.item.data.ItemCodes;

import static org.junit.Assert.*;

/**
 * Which saved loadout the loadout menu marks as the one the knight wears.
 */
public class LoadoutTest
{
    /** A loadout matches when the item at each of its places is the one in the slot that
     * place stands for (the costume slot 15 sits sixth), and its sprite is the one equipped. */
    @Test
    public void matchesWornEquipmentAndSprite ()
    {
        // Each place ii gets 100 + ii, put in the player's slot that loadoutSlots names for it, so
        // a slot-order mistake makes the items differ.
        PlayerObject player = new PlayerObject();
        player.equipment = new long[16];
        Loadout loadout = new Loadout("Dive");
        loadout.equipment = new long[ItemCodes.loadoutSlots.length];
        for (int ii = 0; ii < loadout.equipment.length; ii++) {
            loadout.equipment[ii] = 100 + ii;
            player.equipment[ItemCodes.loadoutSlots[ii]] = 100 + ii;
        }
        // Place 5 (the sixth) holds 105, which pins costume slot 15 to the sixth place.
        assertEquals(105L, player.equipment[15]);
        assertTrue(loadout.isCompatibleWith(player, null));
        player.equipment[15] = 0L;
        assertFalse(loadout.isCompatibleWith(player, null));
        player.equipment[15] = 105L;
        // Equipment still matches; only the sprite differs now.
        loadout.spriteId = 3;
        assertFalse(loadout.isCompatibleWith(player, null));
    }
}
