/*
 * When run, walks the panel's attack slots in index order and calls useSlot on the first one whose
 * index the loadout's sprite reports as unlocked; if no slot is unlocked, nothing happens.
 */
package com.garrotia.projectx.client;

/**
 * Selects the first available attack slot.
 */
final class AttackSlotAction implements Runnable
{
    AttackSlotAction (LoadoutPanel.SpritePanel panel, LoadoutPanel loadoutPanel)
    {
        _panel = panel;
        _outer = loadoutPanel;
    }

    // documentation inherited from interface Runnable
    public final void run ()
    {
        for (int ii = 0; ii < _panel._attackSlots.length; ii++) {
            if (!_outer._sprite.isSkillUnlocked(ii)) {
                continue;
            }
            _panel._attackSlots[ii].useSlot();
            return;
        }
    }

    private LoadoutPanel.SpritePanel _panel;
    private final LoadoutPanel _outer;
}
