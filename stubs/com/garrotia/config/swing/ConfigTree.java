// Stand-in for the engine's ConfigTree, written from this project's callers: a Swing tree of
// the configs of some groups, by the folders of their names.
package com.garrotia.config.swing;

import com.garrotia.config.ConfigGroup;
import com.garrotia.config.ManagedConfig;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ConfigTree extends JTree
{
    public ConfigTree (ConfigGroup<?>... groups)
    {
        super(new DefaultTreeModel(new ConfigTreeNode("", null), true));
        ConfigTreeNode root = (ConfigTreeNode)getModel().getRoot();
        for (ConfigGroup<?> group : groups) {
            for (ManagedConfig config : group.getConfigs()) {
                String[] parts = config.getName().split("/");
                ConfigTreeNode node = root;
                for (int ii = 0; ii < parts.length - 1; ii++) {
                    node = node.getChild(parts[ii], true);
                }
                ConfigTreeNode leaf = new ConfigTreeNode(parts[parts.length - 1], config);
                node.add(leaf);
            }
        }
        ((DefaultTreeModel)getModel()).reload();
        setRootVisible(false);
    }

    public ConfigTreeNode getSelectedNode ()
    {
        TreePath path = getSelectionPath();
        return (path == null) ? null : (ConfigTreeNode)path.getLastPathComponent();
    }

    /** Selects the node of the named config, or clears the selection for null. */
    public void setSelectedNode (String name)
    {
        ConfigTreeNode node = (ConfigTreeNode)getModel().getRoot();
        if (name != null) {
            for (String part : name.split("/")) {
                node = (node == null) ? null : node.getChild(part, false);
            }
        }
        if (name == null || node == null) {
            clearSelection();
        } else {
            TreePath path = new TreePath(node.getPath());
            setSelectionPath(path);
            scrollPathToVisible(path);
        }
    }

    /** Releases the tree's resources. */
    public void dispose ()
    {
        clearSelection();
    }
}
