package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

/**
 * Handles presses of the preset scheme buttons; the custom button is handled by the panel.
 */
final class SchemeSelectListener implements ActionListener
{
    final ControlSchemePanel panel;

    SchemeSelectListener (ControlSchemePanel panel) 
    {
        this.panel = panel;
    }
    
    // documentation inherited from interface ActionListener
    public final void actionPerformed (ActionEvent event)
    {
        ToggleButton button = ((ToggleButton) event.getSource());
        Command.ControlScheme scheme = panel.schemeByButton.get(button);

        // restore the selection to match the current scheme once the dialog is closed
        Runnable restore = new Runnable() {
            public void run () {
                ToggleButton button = panel.schemeByButton.inverse()
                    .get(ProjectXPrefs.getControlScheme());
                // absence would mean custom
                panel.schemeGroup.setSelected(button == null ? 
                        panel.customSchemeButton : button);
            }
        };

        // The same restore runs for both dialog outcomes.
        new ConfirmDialog(panel.context, scheme, restore, restore).show();
    }
}
