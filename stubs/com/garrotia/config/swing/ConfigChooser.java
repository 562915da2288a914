// Stand-in for the engine's ConfigChooser, written from this project's callers: a dialog
// choosing one config of a class by name.
package com.garrotia.config.swing;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ManagedConfig;
import com.garrotia.util.MessageManager;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class ConfigChooser
{
    public static ConfigChooser createInstance (
        MessageManager msgmgr, ConfigManager cfgmgr, Class<? extends ManagedConfig> clazz)
    {
        return new ConfigChooser(new ConfigTree(cfgmgr.getGroups(clazz)));
    }

    public ConfigChooser (ConfigTree tree)
    {
        _tree = tree;
    }

    /** Shows the dialog; returns whether a config was chosen. */
    public boolean showDialog (Component parent)
    {
        int result = JOptionPane.showConfirmDialog(parent, new JScrollPane(_tree),
            "Select Config", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        ConfigTreeNode node = _tree.getSelectedNode();
        if (result != JOptionPane.OK_OPTION || node == null || node.getConfig() == null) {
            return false;
        }
        _selected = node.getName();
        return true;
    }

    public String getSelectedConfig () { return _selected; }

    protected ConfigTree _tree;
    protected String _selected;
}
