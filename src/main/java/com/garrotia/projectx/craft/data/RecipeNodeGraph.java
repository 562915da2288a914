package com.garrotia.projectx.craft.data;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.craft.config.IngredientConfig;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.graph.NodeGraph;
import com.garrotia.projectx.item.config.ItemConfig;

/**
 * The graph of items and recipes: each item's parents are the recipes that create it, and its
 * children the recipes that take it as an ingredient.
 */
public class RecipeNodeGraph extends NodeGraph<ConfigReference<ItemConfig>, ConfigReference<RecipeConfig>>
{
    public RecipeNodeGraph (ConfigManager cfgmgr)
    {
        super(cfgmgr);
    }

    @Override
    protected void populate ()
    {
        for (RecipeConfig recipe : _cfgmgr.getGroup(RecipeConfig.class).getConfigs()) {
            RecipeConfig.Original original = recipe.getOriginal(_cfgmgr);
            // A recipe with no original adds no edges at all, not even for its ingredients.
            if (original == null) {
                continue;
            }
            ConfigReference<RecipeConfig> ref = recipe.getReference();
            // A recipe that creates no item is still linked as a child of its item ingredients.
            if (original.item != null) {
                addEdge(original.item, ref);
            }
            for (IngredientConfig ingredient : original.ingredients) {
                // Only item ingredients that name an item become edges; every other ingredient
                // kind is ignored.
                if (ingredient instanceof IngredientConfig.Item &&
                        ((IngredientConfig.Item)ingredient).item != null) {
                    addChild(((IngredientConfig.Item)ingredient).item, ref);
                }
            }
        }
    }

    /**
     * Records that the recipe creates the item.
     *
     * @return true if the edge was added.
     */
    protected boolean addEdge (ConfigReference<ItemConfig> node, ConfigReference<RecipeConfig> recipe)
    {
        // A null recipe adds nothing and returns false; populate ignores the result.
        if (recipe == null) {
            return false;
        }
        addParent(node, recipe);
        return true;
    }
}
