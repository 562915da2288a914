package com.garrotia.projectx.item.util;

/**
 * Slot helpers for equipment.
 */
public final class SlotUtil
{
    /**
     * Returns the costume slot that overrides the given equipment slot (helm 0 by 3, armor 1 by 4,
     * shield 2 by 15), or -1 if none does.
     */
    public static int getSlotIndex (int slot)
    {
        // Only slots 0 to 2 have a costume slot. Any other value, negatives included, gives -1.
        switch (slot) {
        case 0: return 3;
        case 1: return 4;
        case 2: return 15;
        default: return -1;
        }
    }

    private SlotUtil ()
    {
    }
}
