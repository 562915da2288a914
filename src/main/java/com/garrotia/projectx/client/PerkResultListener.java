/*
 * Reacts to a perk request's outcome for the hunger panel, unlocking the feed slot first either
 * way. aN then clears the slot and passes the returned SpritePerk to a new PerkAction for the
 * sprite, while aq keeps the item and shows the reason string as an error status.
 */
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
        _outer = loadoutPanel;
    }

    // documentation inherited from interface
    public final void aN (Object result)
    {
        _panel._feedSlot.setLocked(false);
        _panel._feedSlot.setItem(null);
        new PerkAction(
                _outer._ctx, _outer._sprite, (SpritePerk)result);
    }

    // documentation inherited from interface
    public final void aq (String reason)
    {
        _panel._feedSlot.setLocked(false);
        _panel._statusLabel.setStatus("projectx", reason, true);
    }

    private LoadoutPanel.HungerPanel _panel;
    private final LoadoutPanel _outer;
}
