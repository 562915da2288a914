/*
 * Exports one CSV row per node of a recipe graph keyed by item references. The constructor
 * installs a RecipeNodeGraph that seeds every item config before the base populate adds the recipe
 * connections. The inherited GraphExporter is given a row wrapper, column titles and a file name
 * through the overrides here. Entries sort by the name of their item reference.
 */
package com.garrotia.projectx.craft.export;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.craft.data.RecipeNodeGraph;
import com.garrotia.projectx.graph.export.GraphExporter;
import com.garrotia.projectx.graph.NodeGraph;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.util.MessageManager;

import java.util.List;

/**
 * Export an encyclopedia (a recipe graph explorer) to a single CSV.
 */
public final class RecipeEncyclopedia
    extends GraphExporter<NodeGraph<ConfigReference<ItemConfig>, ConfigReference<RecipeConfig>>.Node>
{
    public RecipeEncyclopedia (ConfigManager cfgmgr, MessageManager msgmgr)
    {
        super(cfgmgr, msgmgr);

        graph = new RecipeNodeGraph(cfgmgr) {
            @Override
            protected final void populate ()
            {
                for (ItemConfig item : _cfgmgr.getGroup(ItemConfig.class).getConfigs()) {
                    // add base items to the graph, using these as the key for parents and children
                    // and then populating additional connections later
                    ConfigReference value = item.getReference();
                    // Each item reference is registered as both a parent and a child key with a
                    // null recipe, before super.populate adds the recipe-based connections.
                    addParent(value, null);
                    addChild(value, null);
                }

                super.populate();
            }

            @Override
            protected final boolean addEdge (ConfigReference<ItemConfig> node, ConfigReference<RecipeConfig> recipe)
            {
                // A null recipe, as used by the seeding above, returns true here without reaching
                // the base addEdge.
                if (recipe == null) {
                    return true;
                }
                return super.addEdge(node, recipe);
            }
        };
    }

    @Override
    protected final NodeRow toRow (NodeGraph<ConfigReference<ItemConfig>, ConfigReference<RecipeConfig>>.Node node)
    {
        return new EncyclopediaEntry(node);
    }

    public final class EncyclopediaEntry
        extends NodeRow<EncyclopediaEntry>
    {
        public EncyclopediaEntry (NodeGraph<ConfigReference<ItemConfig>, ConfigReference<RecipeConfig>>.Node wrapped)
        {
            super(wrapped);
            // Kept in its own field because compareTo reads the node's value.
            this.wrapped = wrapped;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final int compareTo (Object other)
        {
            // Orders entries by the name of the item reference each node holds. other must be an
            // EncyclopediaEntry, or the cast throws.
            return ComparisonChain.start()
                    .compare(wrapped.value.getName(), ((EncyclopediaEntry) other).wrapped.value.getName())
                    .result();
        }

        /** The graph node shown by this entry. */
        private NodeGraph<ConfigReference<ItemConfig>, ConfigReference<RecipeConfig>>.Node wrapped;
    }

    @Override
    protected final List<String> getHeaders ()
    {
        return ImmutableList.of("Item", "Created By", "Ingredient In");
    }

    @Override
    protected final String getFileName ()
    {
        return "recipe_encyclopedia.csv";
    }
}
