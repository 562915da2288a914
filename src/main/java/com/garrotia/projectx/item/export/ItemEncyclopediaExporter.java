/*
 * Builds an item encyclopedia CSV from a graph of item configs linked to their parents and
 * children, with one row per graph node under the headers Item, Parents and Children. The
 * constructor installs a LevelParentLinker whose populate first enters each item's own reference
 * into the graph and then runs the inherited linking. toRow wraps each node in an
 * ItemEncyclopediaEntry, and entries compare by item name alone.
 */
package com.garrotia.projectx.item.export;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.graph.export.GraphExporter;
import com.garrotia.projectx.graph.NodeGraph;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.LevelParentLinker;
import com.garrotia.util.MessageManager;

import java.util.List;

/**
 * The exporter that creates encyclopedia of items, that contains where items can be obtained
 * and where items are used.
 */
public final class ItemEncyclopediaExporter
    extends GraphExporter<NodeGraph<ConfigReference<ItemConfig>, ConfigReference<ItemConfig>>.Node>
{
    /**
     * Constructor.
     */
    public ItemEncyclopediaExporter (ConfigManager cfgmgr, MessageManager msgs)
    {
        super(cfgmgr, msgs);

        // The anonymous subclass only adds a step ahead of the inherited populate; all other
        // linking comes from LevelParentLinker.
        graph = new LevelParentLinker(cfgmgr) {
            @Override
            protected final void populate ()
            {
                for (ItemConfig config : _cfgmgr.am(ItemConfig.class).gI()) {
                    ConfigReference self = config.getReference();
                    // Each item's reference is passed to both addParent and addChild with a null
                    // partner, so the item itself is added on both sides before any links exist.
                    addParent(self, null);
                    addChild(self, null);
                }

                // Runs after the loop, so the inherited linking starts with every iterated item
                // already added.
                super.populate();
            }
        };
    }

    @Override
    protected final NodeRow toRow (
        NodeGraph<ConfigReference<ItemConfig>, ConfigReference<ItemConfig>>.Node node)
    {
        return new ItemEncyclopediaEntry(node);
    }

    @Override
    protected final List<String> getHeaders ()
    {
        return ImmutableList.of("Item", "Parents", "Children");
    }

    @Override
    protected final String getFileName ()
    {
        return "item_encyclopedia.csv";
    }

    /**
     * A row of the encyclopedia.
     */
    public final class ItemEncyclopediaEntry extends NodeRow<ItemEncyclopediaEntry>
    {
        /**
         * Constructor.
         */
        public ItemEncyclopediaEntry (
            NodeGraph<ConfigReference<ItemConfig>, ConfigReference<ItemConfig>>.Node node)
        {
            super(node);
            // Keeps a typed reference to the node so compareTo can read the item's name from
            // node.value.
            wrapped = node;
        }

        // from Comparable
        public final int compareTo (Object other)
        {
            // The cast throws ClassCastException if other is not an entry. Ordering uses the name
            // only, so two nodes with equal names compare as 0.
            ItemEncyclopediaEntry casted = (ItemEncyclopediaEntry)other;

            return ComparisonChain.start()
                .compare(wrapped.value.getName(), casted.wrapped.value.getName())
                .result();
        }

        /** The node that we wrapped around. */
        private NodeGraph<ConfigReference<ItemConfig>, ConfigReference<ItemConfig>>.Node wrapped;
    }
}
