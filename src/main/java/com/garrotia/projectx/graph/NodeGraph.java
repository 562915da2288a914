package com.garrotia.projectx.graph;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.garrotia.config.ConfigManager;

import java.util.Map;
import java.util.Set;

/**
 * Generic graph of nodes with parent and child connections.
 *
 * @param <A> The type of the nodes.
 * @param <B> The type of the connections.
 */
public abstract class NodeGraph<A, B>
{
    /**
     * A node with its direct connections; equality and hashing use only the value, so two nodes
     * with the same value but different edges are equal.
     */
    public final class Node
    {
        public A value;

        // the immediate children and parents of this node
        public Set<B> children, parents;

        /**
         * Null connection sets are replaced with empty ones, so children and parents are never
         * null after construction.
         */
        public Node (A value, Set<B> children, Set<B> parents)
        {
            this.value = value;
            this.children = children;
            if (this.children == null) {
                this.children = Sets.newHashSet();
            }

            this.parents = parents;
            if (this.parents == null) {
                this.parents = Sets.newHashSet();
            }
        }

        @Override
        public final boolean equals (Object other)
        {
            if (!(other instanceof NodeGraph<?, ?>.Node)) {
                return false;
            }

            Node otherNode = (Node) other;
            // Throws if this node's value is null.
            return this.value.equals(otherNode.value);
        }

        @Override
        public final int hashCode ()
        {
            return this.value.hashCode();
        }

        @Override
        public final String toString ()
        {
            return "[node=" + value.toString() +
                   ", children=[" + Joiner.on(",").join(children) + "]" +
                   ", parents=[" + Joiner.on(",").join(parents) + "]" +
                   "]";
        }
    }

    /**
     * Calls the abstract populate from the constructor, so subclass fields are not yet initialized
     * when populate runs.
     */
    public NodeGraph (ConfigManager cfgmgr)
    {
        _cfgmgr = cfgmgr;
        populate();
    }

    /**
     * Returns the set of nodes.
     */
    public final Set<Node> getNodes ()
    {
        // Builds fresh Node objects on every call; a key that appears only in one map gets an
        // empty set for the other.
        Set<Node> result = Sets.newHashSet();

        Set<A> allKeys = Sets.newHashSet();
        allKeys.addAll(children.keySet());
        allKeys.addAll(parents.keySet());

        for (A key : allKeys) {
            result.add(new Node(
                            key,
                            children.get(key),
                            parents.get(key)));
        }

        return result;
    }

    /**
     * Adds an edge from the node to a parent.
     */
    protected final void addParent (A node, B parent)
    {
        addEdge(node, parent, parents);
    }

    /**
     * Adds an edge from the node to a child.
     */
    protected final void addChild (A node, B child)
    {
        addEdge(node, child, children);
    }

    /**
     * Adds an entry in this node's respective connections map.
     */
    protected void addEdge (A node, B otherNode, Map<A, Set<B>> connections)
    {
        // Creates the entry even when otherNode is null, so a node can be registered with no
        // edges.
        Set<B> set = connections.get(node);
        if (set == null) {
            set = Sets.newHashSet();
            connections.put(node, set);
        }

        if (otherNode != null) {
            set.add(otherNode);
        }
    }

    /**
     * Populates the parents/children maps.
     */
    protected abstract void populate ();

    /**
     * A mapping of nodes 1 step from the current one.
     */
    private Map<A, Set<B>> parents = Maps.newHashMap();
    /**
     * Keyed by node value; a key present here may be missing from parents, and vice versa.
     */
    private Map<A, Set<B>> children = Maps.newHashMap();

    /** The config manager. */
    protected ConfigManager _cfgmgr;
}
