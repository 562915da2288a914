package com.garrotia.projectx.dungeon.tools;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.garrotia.projectx.dungeon.server.random.Prefab;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A node in the prefab tree.
 */
final class PrefabTreeNode
    implements Iterable<Prefab>
{
    /** The name of the node. */
    public final String name;

    /** The tree node is expanded. */
    public boolean expanded = true;

    /** The list of prefabs directly referenced by this node. */
    public final List<Prefab> prefabs;

    /** The list of child nodes. */
    public final List<PrefabTreeNode> children;

    static {
        // accepts only files with names ending in ".dat"; created but not kept
        new FileFilter() { public boolean accept (File file) {
            // Only the name suffix is checked, and it is case-sensitive.
            return file.getName().endsWith(".dat");
        }};
    }

    /**
     * Constructs an empty node named "...".
     */
    public PrefabTreeNode ()
    {
        // Both lists are empty and immutable, so this node can never hold prefabs or children.
        name = "...";
        prefabs = Collections.emptyList();
        children = Collections.emptyList();
    }

    // documentation inherited from interface Iterable<Prefab>
    public final Iterator<Prefab> iterator ()
    {
        // Flattens this subtree into a new list: this node's own prefabs first, then each child's
        // in order.
        List<Prefab> list = Lists.newArrayList();
        list.addAll(prefabs);
        for (PrefabTreeNode child : children) {
            Iterables.addAll(list, child);
        }
        return list.iterator();
    }
    
    /**
     * Returns the number of rendered rows for this node.
     */
    public final int getCount ()
    {
        // The 1 counts this node's own row. Collapsed nodes hide every descendant.
        int count = 1;
        if (expanded) {
            count += prefabs.size();
            for (PrefabTreeNode child : children) {
                count += child.getCount();
            }
        }
        return count;
    }

    /**
     * Gets the value of the specified row in this subtree, which may be a prefab or this node.
     * Returns null if the row is invalid.
     */
    public final Object getValue (int row)
    {
        // Row 0 is this node. The post-decrement makes row index the prefabs and children relative
        // to it.
        if (row-- == 0) {
            return this;
        } else if (expanded) {
            if (row < prefabs.size()) {
                return prefabs.get(row);
            } else {
                row -= prefabs.size();
                for (PrefabTreeNode child : children) {
                    Object value;
                    if ((value = child.getValue(row)) != null) {
                        return value;
                    }
                    // Skips the child's whole visible span, including its own header, before
                    // trying the next child.
                    row -= child.getCount();
                }
            }
        }
        return null;
    }
}
