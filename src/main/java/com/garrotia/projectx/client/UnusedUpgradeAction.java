package com.garrotia.projectx.client;

/**
 * Passes the unused upgrade, if any, on to the owner.
 */
final class UnusedUpgradeAction implements Runnable
{
    UnusedUpgradeAction (LoadoutPanel.EquipmentPanel panel)
    {
        _panel = panel;
    }

    // documentation inherited from interface Runnable
    public final void run ()
    {
        // With no unused upgrade recorded, running this does nothing.
        if (_panel.unusedUpgrade != null) {
            _panel.loadoutPanel.owner.open(_panel.unusedUpgrade);
        }
    }

    private LoadoutPanel.EquipmentPanel _panel;
}
