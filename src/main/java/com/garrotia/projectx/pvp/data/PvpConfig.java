package com.garrotia.projectx.pvp.data;

import com.google.common.collect.ImmutableSet;
import com.google.common.primitives.Ints;
import com.garrotia.config.ConfigManager;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;

/**
 * The terms of a pvp game that players sign up for: its key, the depth it is played at, the gear
 * allowed, how many play, the fee and how the pot is paid out.
 */
public class PvpConfig extends SimpleStreamableObject
    implements DSet.Entry, Cloneable
{
    /** The equipment slots whose items must be within the game's gear rarity. */
    public static final ImmutableSet<Integer> RESTRICTED_GEAR_SLOTS =
        ImmutableSet.copyOf(Ints.asList(ItemCodes.baseSlots));

    /** The game and mode. */
    public PvpKey key;

    /** The kind of game. */
    public PvpGame game;

    /** How the pot is paid out. */
    public PvpPayout payout;

    /** The depth the game is played at. */
    public int depth;

    /** The highest rarity of gear allowed in the restricted slots. */
    public int maxGearRarity;

    /** The most players a game takes. */
    public int maxPlayers;

    /** The fewest players a game starts with. */
    public int minPlayers;

    /** The crowns each player pays to play. */
    public int fee;

    /** The share of the fees kept from the pot. */
    public float rake;

    /** Whether costumes are hidden during the game. */
    public boolean blockCostume;

    /** The name of the item config given as a prize, or null. */
    public String prize;

    /**
     * All values are stored as given.
     */
    public PvpConfig (PvpKey key, PvpGame game, PvpPayout payout, int depth, int maxGearRarity,
        int maxPlayers, int minPlayers, int fee, float rake, boolean blockCostume, String prize)
    {
        this.key = key;
        this.game = game;
        this.payout = payout;
        this.depth = depth;
        this.maxGearRarity = maxGearRarity;
        this.maxPlayers = maxPlayers;
        this.minPlayers = minPlayers;
        this.fee = fee;
        this.rake = rake;
        this.blockCostume = blockCostume;
        this.prize = prize;
    }

    /** Returns the kind of game. */
    public PvpGame getGame ()
    {
        return game;
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public PvpConfig ()
    {
    }

    /**
     * Returns whether the item may be worn in a restricted slot in the game.
     */
    public boolean gearQualifies (ConfigManager cfgmgr, Item item)
    {
        // The original item's rarity is compared, and maxGearRarity is inclusive: rarity 3
        // qualifies under a maximum of 3.
        return item.getOriginal(cfgmgr).rarity <= maxGearRarity;
    }

    /**
     * Returns whether all of the player's gear in restricted slots may be worn in the game.
     */
    public boolean gearQualifies (ConfigManager cfgmgr, PlayerObject plobj)
    {
        // Only the RESTRICTED_GEAR_SLOTS are checked. An empty slot passes, and gear in any other
        // slot is never looked at.
        for (int slot : RESTRICTED_GEAR_SLOTS) {
            Item item = plobj.getEquipmentItem(slot);
            if (item != null && !gearQualifies(cfgmgr, item)) {
                return false;
            }
        }
        return true;
    }

    // from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        return key;
    }

    @Override
    public PvpConfig clone ()
    {
        try {
            // This is a shallow copy: key, game, payout and prize are shared with the original.
            // Because the class is Cloneable, Object.clone does not throw here.
            return (PvpConfig)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
