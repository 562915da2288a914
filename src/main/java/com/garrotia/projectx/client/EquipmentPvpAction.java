package com.garrotia.projectx.client;

/**
 * Shows the pvp notice for the equipment panel.
 */
final class EquipmentPvpAction implements Runnable
{
    EquipmentPvpAction (LoadoutPanel.EquipmentPanel panel, LoadoutPanel loadoutPanel)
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

    private LoadoutPanel.EquipmentPanel _panel;
    private final LoadoutPanel _outer;
}
