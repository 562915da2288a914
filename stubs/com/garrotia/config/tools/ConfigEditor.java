// Stand-in for the engine's ConfigEditor, written from this project's callers: a Swing frame
// with the tree of the configs of a class and an edit menu that subclasses add to.
package com.garrotia.config.tools;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ManagedConfig;
import com.garrotia.config.swing.ConfigTree;
import com.garrotia.media.image.ColorPository;
import com.garrotia.util.MessageManager;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

public class ConfigEditor extends BaseConfigEditor
{
    public ConfigEditor (MessageManager msgmgr, ConfigManager cfgmgr, ColorPository colorpos)
    {
        this(msgmgr, cfgmgr, colorpos, null, null);
    }

    public ConfigEditor (MessageManager msgmgr, ConfigManager cfgmgr, ColorPository colorpos,
        Class<? extends ManagedConfig> clazz, String name)
    {
        super(msgmgr, cfgmgr, colorpos, "editor.config");
        setTitle("Config Editor");
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        JMenuItem quit = new JMenuItem("Quit");
        quit.setActionCommand("quit");
        quit.addActionListener(this);
        file.add(quit);
        bar.add(file);
        JMenu edit = new JMenu("Edit");
        addEditMenuItems(edit);
        bar.add(edit);
        setJMenuBar(bar);
        if (clazz != null) {
            add(new JScrollPane(new ConfigTree(cfgmgr.getGroups(clazz))), BorderLayout.CENTER);
        }
        setSize(600, 400);
    }

    /** Adds the items of the edit menu. */
    protected void addEditMenuItems (JMenu edit)
    {
    }
}
