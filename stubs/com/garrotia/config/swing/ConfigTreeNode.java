// Stand-in for the engine's ConfigTreeNode, written from this project's callers: a node of the
// config tree: a folder of the config path or a config.
package com.garrotia.config.swing;

import com.garrotia.config.ManagedConfig;

import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class ConfigTreeNode extends DefaultMutableTreeNode
{
    public ConfigTreeNode (String partialName, ManagedConfig config)
    {
        super(partialName, config == null);
        _config = config;
    }

    /** Returns the config of the node, or null for a folder. */
    public ManagedConfig getConfig () { return _config; }

    /** Returns the full name of the node's path. */
    public String getName ()
    {
        ConfigTreeNode parent = (ConfigTreeNode)getParent();
        String name = (String)getUserObject();
        return (parent == null || parent.getParent() == null) ? name :
            parent.getName() + "/" + name;
    }

    /** Adds the configs at and below this node. */
    public void getConfigs (List<ManagedConfig> results, boolean recurse)
    {
        if (_config != null) {
            results.add(_config);
        }
        for (Enumeration<?> en = children(); en.hasMoreElements(); ) {
            ConfigTreeNode child = (ConfigTreeNode)en.nextElement();
            if (recurse || child._config != null) {
                child.getConfigs(results, recurse);
            }
        }
    }

    /** Finds the child with the partial name, making it if asked. */
    public ConfigTreeNode getChild (String partialName, boolean create)
    {
        for (Enumeration<?> en = children(); en.hasMoreElements(); ) {
            ConfigTreeNode child = (ConfigTreeNode)en.nextElement();
            if (child.getUserObject().equals(partialName)) {
                return child;
            }
        }
        if (!create) {
            return null;
        }
        ConfigTreeNode child = new ConfigTreeNode(partialName, null);
        add(child);
        return child;
    }

    protected ManagedConfig _config;
}
