/*
 * Builds the control scheme picker: one toggle button per visible scheme plus a custom button from
 * the layout, all in one ButtonGroup, with the button of the stored scheme preselected.
 * schemeByButton maps each button to its scheme in both directions and is read by
 * SchemeSelectListener, which handles the preset buttons, while actionPerformed here handles only
 * the custom button. The map, the group and the custom button are the state those two listeners
 * share.
 */
package com.garrotia.projectx.client;

import com.google.common.collect.HashBiMap;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Provides a set of pre-selected control schemes and a custom option that brings
 * up the key binding panel.
 */
public final class ControlSchemePanel extends ay
    implements ActionListener, ProjectXCodes
{
    public ControlSchemePanel (ProjectXContext context,
        CustomControlsPanel.CaptureListener callback)
    {
        super(context, "ui/options/controlscheme.dat");
        _msgs = context.getMessageManager().dI("projectx");
        this.context = context;
        this.callback = callback;
        // Read once, only to decide which button starts selected.
        Command.ControlScheme currentScheme = ProjectXPrefs.getControlScheme();

        customSchemeButton = ((ToggleButton) getComponent("custom"));
        customSchemeButton.addListener$2eebd3b8(this);

        schemeGroup = new ButtonGroup(
            new ToggleButton[] { customSchemeButton });
        // CUSTOM goes into the bimap too, so an inverse lookup of the stored scheme finds a button
        // for every scheme, custom included; HashBiMap rejects a second key with the same value.
        schemeByButton.put(customSchemeButton, Command.ControlScheme.CUSTOM);
        customSchemeButton.setSelected(Command.ControlScheme.CUSTOM == currentScheme);

        SchemeSelectListener listener = new SchemeSelectListener(this);
        Container container = ((Container) getComponent("controlSchemes"));
        // Clears whatever the layout file placed in this container before the generated buttons
        // are added.
        container.removeAll();
        for (Command.ControlScheme scheme : Command.ControlScheme.values()) {
    
            // Hidden schemes get no button, so if the stored scheme is hidden nothing is selected
            // in this loop and the fallback below selects custom.
            if (scheme.isVisible()) {
                ToggleButton button = new ToggleButton(
                    this.getContext$5ec37e51(), _msgs.get(scheme.getKey()));
                button.setStyleConfig(scheme.getStyle());
                button.setPreferredSize(148, 120);
                schemeByButton.put(button, scheme);
                button.addListener$2eebd3b8(listener);
                container.add(button);
                schemeGroup.add(button);
                button.setSelected(scheme == currentScheme);
            }
        }

        if (schemeGroup.getSelected() == null) {
            schemeGroup.setSelected(customSchemeButton);
        }
    }

    // documentation inherited from interface ActionListener
    public final void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == customSchemeButton) {
            // Bindings are cleared and saved only when switching from another scheme; pressing
            // custom while already on CUSTOM keeps the existing bindings and just reopens the
            // editor.
            if (ProjectXPrefs.getControlScheme() != 
                Command.ControlScheme.CUSTOM) {
                // Getting back to custom should clear the previous configuration
                ProjectXPrefs.clearKeyBindings();
                ProjectXPrefs.saveKeyBindings();
                ProjectXPrefs.setControlScheme(Command.ControlScheme.CUSTOM);
            }
            // Runs on every press of the custom button, whether or not the scheme changed.
            ProjectXPrefs.markControlSchemeChosen();

            // bring up the key binding configuration
            CommandPopup widget = new CommandPopup(context, callback);
            widget.show();
        }
    }

    protected ProjectXContext context;

    /** Message bundle. */
    private MessageBundle _msgs;

    /** Custom control scheme button. */
    protected ToggleButton customSchemeButton;

    /** Control scheme button group. */
    protected ButtonGroup schemeGroup;

    private CustomControlsPanel.CaptureListener callback;

    /** Maps buttons to schemes. */
    protected HashBiMap<ToggleButton, 
        com.garrotia.projectx.client.Command.ControlScheme> schemeByButton = 
            HashBiMap.create();
}
