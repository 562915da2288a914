package com.garrotia.projectx.dungeon.data;

import com.garrotia.projectx.data.ProjectXInputFrame;

/**
 * Adds flags for weapon selection, defending and auto-targeting.
 */
public class DungeonInputFrame extends ProjectXInputFrame
{
    /** Selects the current weapon. */
    public static final int WEAPON_SELECTION = (1 << 3) | (1 << 4) | (1 << 5);

    /** Indicates that the player is defending. */
    public static final int DEFEND = (1 << 6);

    /** Guarantees that an attack will always target a nearby enemy */
    public static final int AUTO_TARGET = (1 << 7);

    /** Identifier of the last bit flag used. */
    public static final int LAST_FLAG = AUTO_TARGET;

    /**
     * Sets the value of the {@link #WEAPON_SELECTION} field in a flags word.
     */
    public static int setWeaponSelection (int flags, int weaponIndex)
    {
        // Clears bits 3 to 5 first, then ORs in the index, so only indices 0 to 7 fit. A larger
        // index spills into DEFEND and AUTO_TARGET, e.g. 9 << 3 sets bit 6.
        return (flags & ~WEAPON_SELECTION) | (weaponIndex <<
            WEAPON_SELECTION_SHIFT);
    }

    /**
     * Extracts the value of the {@link #WEAPON_SELECTION} field from a flags
     * word.
     */
    public static int getWeaponSelection (int flags)
    {
        // For example, flags 0x28 gives (0x28 & 0x38) >> 3 = 5.
        return (flags & WEAPON_SELECTION) >> WEAPON_SELECTION_SHIFT;
    }

    /** Creates a new frame with the supplied data. */
    public DungeonInputFrame (
        int timestamp, float rotation, float direction, int flags,
        int actionChanged)
    {
        // The flags word should already hold the weapon index, packed with setWeaponSelection.
        super(timestamp, rotation, direction, flags, actionChanged);
    }

    /** Creates an uninitialized instance (for streaming). */
    public DungeonInputFrame ()
    {
    }

    /**
     * Returns the currently selected weapon.
     */
    public int getWeaponSelection ()
    {
        // Reads the inherited flags word with the same mask and shift as the static helper.
        return getWeaponSelection(_flags);
    }

    /** Precomputed shift value for the weapon selection flags. */
    protected static final int WEAPON_SELECTION_SHIFT =
        Integer.numberOfTrailingZeros(WEAPON_SELECTION);
}
