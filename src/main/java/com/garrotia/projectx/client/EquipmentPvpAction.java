package com.garrotia.projectx.client;

/**
 * Shows the pvp notice for the equipment panel.
 */
final class EquipmentPvpAction implements Runnable
{
    EquipmentPvpAction (LoadoutPanel.EquipmentPanel panel)
    {
        _panel = panel;
    }

    // documentation inherited from interface Runnable
    public final void run ()
    {
        // Uses this panel's own notice label with the "pvp" key; the last argument stays null.
        _panel.loadoutPanel.owner.getNoticeHandler().showNotice(_panel.noticeLabel, "pvp", null);
    }

    private LoadoutPanel.EquipmentPanel _panel;
}
