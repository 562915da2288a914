package com.garrotia.projectx.client;

/**
 * Passes the unused upgrade, if any, on to the owner.
 */
final class UnusedUpgradeAction implements Runnable
{
    UnusedUpgradeAction (LoadoutPanel.EquipmentPanel panel, LoadoutPanel loadoutPanel)
    {
        _panel = panel;
        _outer = loadoutPanel;
    }

    // documentation inherited from interface Runnable
    public final void run ()
    {
        // With no unused upgrade recorded, running this does nothing.
        if (_panel._unusedUpgrade != null) {
            _outer._cclist.onItemChosen(_panel._unusedUpgrade);
        }
    }

    private LoadoutPanel.EquipmentPanel _panel;
    private final LoadoutPanel _outer;
}
