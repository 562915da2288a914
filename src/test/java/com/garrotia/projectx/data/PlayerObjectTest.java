package com.garrotia.projectx.data;

import org.junit.Test;

import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.dungeon.data.GateProgress;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.pvp.data.PvpConfig;

import static org.junit.Assert.*;

/**
 * The player's rules that the item manager, the loadout menu, the gate map and the occupant
 * lists check.
 */
public class PlayerObjectTest
{
    /** Equipping a saved loadout needs every item and the sprite still held; a PvP loadout needs
     * every held item bound. */
    @Test
    public void loadoutChecks ()
    {
        PlayerObject plobj = new PlayerObject();
        // Ids 1 and 2 are what the loadout arrays below name.
        Item bound = addItem(plobj, new Item(new ConfigReference<ItemConfig>("Bound")), 1L);
        bound.setLocked(true);
        Item loose = addItem(plobj, new Item(new ConfigReference<ItemConfig>("Loose")), 2L);
        Loadout loadout = new Loadout("Dive");
        loadout.equipment = new long[] { 1L, 0L, 2L };
        assertTrue(plobj.b(loadout));
        assertFalse(plobj.c(loadout));
        loose.setLocked(true);
        assertTrue(plobj.c(loadout));

        // Id 3 was never added, so it isn't held.
        loadout.equipment = new long[] { 1L, 3L };
        assertFalse(plobj.b(loadout));
        assertTrue(plobj.c(loadout)); // an item no longer held doesn't count
        loadout.equipment = new long[] { 1L };
        loadout.spriteId = 7;
        assertFalse(plobj.b(loadout));
    }

    /** The knight shows a costume when a held costume overrides its helm or armor, unless the
     * PvP game blocks costumes. */
    @Test
    public void customAppearance ()
    {
        PlayerObject plobj = new PlayerObject();
        plobj.equipment = new long[16];
        // Slot 1 holds item 1, a plain armor, which alone gives no custom appearance.
        plobj.equipment[1] = 1L;
        addItem(plobj, new LevelItem(new ConfigReference<ItemConfig>("Armor")), 1L);
        assertFalse(plobj.hasCustomAppearance());
        plobj.equipment[4] = 9L; // not held
        assertFalse(plobj.hasCustomAppearance());
        // Once item 9 is held, the costume in slot 4 counts.
        addItem(plobj, new LevelItem(new ConfigReference<ItemConfig>("Costume")), 9L);
        assertTrue(plobj.hasCustomAppearance());
        // A PvP game alone doesn't hide costumes; only its blockCostume flag does.
        plobj.pvpGame = new PvpConfig();
        assertTrue(plobj.hasCustomAppearance());
        plobj.pvpGame.blockCostume = true;
        assertFalse(plobj.hasCustomAppearance());
        plobj.pvpGame = null;
        plobj.equipment[4] = 0L;
        // Slot 3 counts as a costume slot just as slot 4 does.
        plobj.equipment[3] = 9L;
        assertTrue(plobj.hasCustomAppearance());
    }

    /** Others who don't see the full equipment see the held costume over the helm and armor, as
     * the knight's model shows it. */
    @Test
    public void visibleEquipmentShowsCostume ()
    {
        PlayerObject plobj = new PlayerObject();
        plobj.equipment = new long[16];
        // Slots 0 and 1 hold the helm and armor; slots 3 and 4 hold the costumes that cover them.
        plobj.equipment[0] = 1L;
        plobj.equipment[1] = 2L;
        plobj.equipment[3] = 3L;
        plobj.equipment[4] = 4L;
        addItem(plobj, new LevelItem(new ConfigReference<ItemConfig>("Helm")), 1L);
        addItem(plobj, new LevelItem(new ConfigReference<ItemConfig>("Armor")), 2L);
        addItem(plobj, new LevelItem(new ConfigReference<ItemConfig>("Hat")), 3L);
        addItem(plobj, new LevelItem(new ConfigReference<ItemConfig>("Robe")), 4L);
        // Passing false builds the view of those who don't see full equipment, so places 0 and 1
        // show Hat and Robe.
        PlayerEquipment pe = plobj.createPlayerEquipment(false);
        assertEquals("Hat", pe.visibleEquipment.get(0).getName());
        assertEquals("Robe", pe.visibleEquipment.get(1).getName());
    }

    /** A game master shows as one even on a guest account; a guest account shows as a guest. */
    @Test
    public void occupantType ()
    {
        PlayerObject plobj = new PlayerObject();
        // A fresh player is neither anonymous nor a game master.
        assertEquals(ProjectXOccupantInfo.Type.NORMAL, plobj.getType());
        plobj.anonymous = true;
        assertEquals(ProjectXOccupantInfo.Type.GUEST, plobj.getType());
        // The game master flag outranks the guest account.
        plobj.set(PlayerObject.GAME_MASTER, true);
        assertEquals(ProjectXOccupantInfo.Type.GAME_MASTER, plobj.getType());
    }

    /** Gate level n needs progress bit n - 1 (paid level 0 needs none); free entry needs that bit
     * on the gate too. A rarity tier opens at the rank the table names for it. */
    @Test
    public void gateAccessAndRarityTiers ()
    {
        PlayerObject plobj = new PlayerObject();
        // Level 0 needs no progress bit.
        assertTrue(plobj.hasGateAccess(5, 0, false));
        assertFalse(plobj.hasGateAccess(5, 3, false));
        // Flags 4 is bit 2 alone: it opens level 3 (bit 2) but not level 2 (bit 1).
        plobj.progressFlags = 4;
        assertTrue(plobj.hasGateAccess(5, 3, false));
        assertFalse(plobj.hasGateAccess(5, 2, false));
        // Free entry also needs the bit on gate 5's own progress; GateProgress(5, 4) gives it bit
        // 2, while gate 6 still lacks it.
        assertFalse(plobj.hasGateAccess(5, 3, true));
        plobj.gateProgress.add(new GateProgress(5, 4));
        assertTrue(plobj.hasGateAccess(5, 3, true));
        assertFalse(plobj.hasGateAccess(6, 3, true));

        // With these rank values tiers 1 to 3 are open and 4 is not; the later change shows the
        // table can shut tier 3 again.
        plobj.rank.set(5, 1);
        assertTrue(plobj.hasSlotUnlocked(1));
        assertTrue(plobj.hasSlotUnlocked(3));
        assertFalse(plobj.hasSlotUnlocked(4));
        plobj.rank.set(4, 9);
        assertFalse(plobj.hasSlotUnlocked(3));
    }

    /**
     * The id is set before adding, since loadouts and equipment slots name items by id.
     */
    protected static <T extends Item> T addItem (PlayerObject plobj, T item, long itemId)
    {
        item.setItemId(itemId);
        plobj.addToItems(item);
        return item;
    }
}
