package com.garrotia.projectx.client;

import com.garrotia.presents.client.D;

/**
 * Handles the result of a successful/failed feed request.
 */
final class FeedConfirmListener implements D
{
    FeedConfirmListener (LoadoutPanel.HungerPanel panel, LoadoutPanel loadoutPanel)
    {
        _panel = panel;
    }

    // documentation inherited from interface
    public final void pQ ()
    {
        // Unlock first: setItem is ignored while the slot is locked, so the slot would not be
        // emptied otherwise.
        _panel._feedSlot.setLocked(false);
        _panel._feedSlot.setItem(null);
    }

    // documentation inherited from interface
    public final void aq (String reason)
    {
        // The item stays in the slot; the reason is used as a key in the "projectx" bundle.
        _panel._feedSlot.setLocked(false);
        _panel._statusLabel.setStatus("projectx", reason, true);
    }

    private LoadoutPanel.HungerPanel _panel;
}
