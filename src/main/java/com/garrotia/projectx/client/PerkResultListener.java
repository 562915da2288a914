package com.garrotia.projectx.client;

import com.garrotia.presents.client.F;
import com.garrotia.projectx.sprites.data.SpritePerk;
import com.garrotia.projectx.sprites.ui.PerkAction;

/**
 * Handles the result of a successful/failed perk request.
 */
final class PerkResultListener implements F
{
    PerkResultListener (LoadoutPanel.HungerPanel panel, LoadoutPanel loadoutPanel)
    {
        _panel = panel;
    }

    // documentation inherited from interface
    public final void aN (Object result)
    {
        // Unlock first: setItem is ignored while the slot is locked, so the slot would not be
        // emptied otherwise.
        _panel.feedSlot.setLocked(false);
        _panel.feedSlot.setItem(null);
        // The result must be a SpritePerk or the cast fails; the new PerkAction is not stored
        // here.
        new PerkAction(
                _panel.loadoutPanel.context, _panel.loadoutPanel._sprite, (SpritePerk)result);
    }

    // documentation inherited from interface
    public final void aq (String reason)
    {
        // The slot is unlocked but keeps its item; the reason is used as a message key.
        _panel.feedSlot.setLocked(false);
        _panel.statusLabel.setStatus("projectx", reason, true);
    }

    private LoadoutPanel.HungerPanel _panel;
}
