package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

/**
 * Records the selected tab in the user's preferences when it changes.
 */
final class TabSelectListener implements ActionListener
{
    TabSelectListener (LoadoutPanel panel)
    {
        _panel = panel;
    }

    // documentation inherited from interface
    public final void actionPerformed (ActionEvent event)
    {
        // Only "select" actions change the stored tab; any other action from the tabs leaves the
        // preference alone.
        if (!"select".equals(event.getAction())) {
            return;
        }
        LoadoutPanel.Tab tab = _panel.getSelectedTab();
        // With no tab selected, the previously stored tab is kept.
        if (tab != null) {
            ProjectXPrefs.setLoadoutTab(tab);
        }
    }

    private LoadoutPanel _panel;
}
