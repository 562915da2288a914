package com.garrotia.projectx.client.hud;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * The common parts of the menus of the head-up display: named toggle buttons that show whether
 * their windows are open and whose tooltips name the keys bound to them.
 */
public abstract class ConfigurableHudPanel extends UserInterface
{
    public ConfigurableHudPanel (ProjectXContext ctx, String path)
    {
        super(ctx, path);
        _ctx = ctx;
    }

    /**
     * A name missing from the layout is skipped, so a layout without that button simply lacks it.
     */
    protected void addButtonListener (String name, ActionListener listener)
    {
        Component comp = getComponent(name);
        if (comp != null) {
            comp.addListener(listener);
        }
    }

    /**
     * Only a ToggleButton can show as pressed; any other component, or a missing one, is left
     * unchanged.
     */
    protected void setPressed (String name, boolean pressed)
    {
        Component comp = getComponent(name);
        if (comp instanceof ToggleButton) {
            ((ToggleButton)comp).setSelected(pressed);
        }
    }

    /**
     * The key name is read at call time, so call this again after the bindings change.
     */
    protected void setBindingTip (String name, MessageBundle msgs, Command command)
    {
        Component comp = getComponent(name);
        if (comp != null) {
            comp.setTooltipText(ProjectXPrefs.getMappableKeyName(msgs, command));
        }
    }

    protected ProjectXContext _ctx;
}
