package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

/**
 * Stores the inverse of the collapse toggle's state in the user's preferences.
 */
final class CollapseToggleListener implements ActionListener
{
    CollapseToggleListener (LoadoutPanel.EquipmentPanel panel)
    {
        _panel = panel;
    }

    // documentation inherited from interface ActionListener
    public final void actionPerformed (ActionEvent event)
    {
        // The preference holds the opposite of the toggle: a selected toggle stores false and a
        // cleared one stores true.
        ProjectXPrefs.setLoadoutPills(!_panel._collToggle.isSelected());
    }

    private LoadoutPanel.EquipmentPanel _panel;
}
