package com.garrotia.projectx.client;

/**
 * Selects the weapon slot.
 */
final class WeaponSlotAction implements Runnable
{
    WeaponSlotAction (LoadoutPanel.SpritePanel panel)
    {
        _panel = panel;
    }

    // documentation inherited from interface Runnable
    public final void run ()
    {
        // Selects the weapon slot with no availability check, unlike the attack slot action.
        _panel._weaponSlot.useSlot();
    }

    private LoadoutPanel.SpritePanel _panel;
}
