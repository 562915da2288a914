/*
 * Runs the standard config editor with one extra Edit menu item that opens the spawn table
 * calculator. The item's action command is caught in `actionPerformed`, and every other command
 * falls through to the base editor.
 */
package com.garrotia.projectx.tools;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.tools.ConfigEditor;
import com.garrotia.media.image.ColorPository;
import com.garrotia.projectx.dungeon.tools.SpawnTableTool;
import com.garrotia.resource.ResourceManager;
import com.garrotia.util.MessageManager;
import com.garrotia.util.ToolUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;

/**
 * Adds a menu item to the config editor to invoke the spawn table calculator.
 */
public class ProjectXConfigEditor extends ConfigEditor
{
    /**
     * The resource, message and config managers are set up as in the other tools, and a color
     * repository is loaded for the editor.
     */
    public static void main (String[] args)
    {
        ResourceManager rsrcmgr = new ResourceManager("rsrc/");
        MessageManager msgmgr = new MessageManager("rsrc.i18n");
        ConfigManager cfgmgr = new ConfigManager(rsrcmgr, msgmgr, "config/");
        ColorPository colorpos = ColorPository.loadColorPository(rsrcmgr);
        new ProjectXConfigEditor(msgmgr, cfgmgr, colorpos).setVisible(true);
    }

    public ProjectXConfigEditor (MessageManager msgmgr, ConfigManager cfgmgr, ColorPository colorpos)
    {
        super(msgmgr, cfgmgr, colorpos, null, null);
    }

    @Override // documentation inherited
    public void actionPerformed (ActionEvent event)
    {
        String action = event.getActionCommand();
        if (action.equals("spawn_table_calculator")) {
            showFrame(new SpawnTableTool(_cfgmgr, _msgmgr));
        } else {
            super.actionPerformed(event);
        }
    }

    /**
     * The superclass version is not called, so this item is all the hook itself contributes.
     */
    @Override // documentation inherited
    protected void addEditMenuItems (JMenu edit)
    {
        // The item's label comes from the `editor.projectx` bundle under the
        // `spawn_table_calculator` key, and this editor is its action listener.
        edit.add(ToolUtil.createMenuItem(
            this, _msgmgr.getBundle("editor.projectx"), "spawn_table_calculator", KeyEvent.VK_S, -1));
    }
}
