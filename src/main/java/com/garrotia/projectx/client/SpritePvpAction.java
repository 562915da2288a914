package com.garrotia.projectx.client;

/**
 * Shows the pvp notice for the sprite panel.
 */
final class SpritePvpAction implements Runnable
{
    SpritePvpAction (LoadoutPanel.SpritePanel panel, LoadoutPanel loadoutPanel)
    {
        _panel = panel;
        _outer = loadoutPanel;
    }

    // documentation inherited from interface Runnable
    public final void run ()
    {
        // Uses this panel's own notice label with the "pvp" key; the last argument stays null.
        _outer._cclist.getNoticeHandler().showNotice(_panel._noticeLabel, "pvp", null);
    }

    private LoadoutPanel.SpritePanel _panel;
    private final LoadoutPanel _outer;
}
