/*
 * Writes the recipe configs that produce an item to recipes.csv, one row each. exportRecipes reads
 * every RecipeConfig from the shared ConfigManager, wraps each one in a RecipeCsvRow, and passes
 * the rows it keeps, with the fixed headers, to the inherited writeCsv. Each row resolves its
 * recipe's original once and reads its cells, its ordering and its item check from it.
 */
package com.garrotia.projectx.craft.export;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.craft.config.IngredientConfig;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.tools.CsvExporter;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.MessageManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class RecipeCsvExporter extends CsvExporter
{
    public RecipeCsvExporter (ConfigManager cfgmgr, MessageManager msgmgr)
    {
        _cfgmgr = cfgmgr;
        // Group names in toRow are looked up as keys in this "item" bundle.
        _msgs = msgmgr.getBundle("item");
    }

    public final void exportRecipes (File outputDir)
    {
        List<RecipeCsvRow> rows = Lists.newArrayList();
        for (RecipeConfig recipe : _cfgmgr.getGroup(RecipeConfig.class).getConfigs()) {
            RecipeCsvExporter.RecipeCsvRow row = new RecipeCsvExporter.RecipeCsvRow(recipe);
            if (row.hasItem()) { // recipes without an item are skipped
                rows.add(row);
            }
        }

        // The file name is fixed, and the file goes directly into outputDir.
        writeCsv(new File(outputDir, "recipes.csv"), headers, rows);
    }

    public final class RecipeCsvRow implements CsvExporter.Row
    {
        public RecipeCsvRow (RecipeConfig recipe)
        {
            this.recipe = recipe;
            // This is resolved once here. toRow, compareTo and hasItem all read this original, and
            // toRow and compareTo dereference its item, so they depend on the hasItem filtering
            // done in exportRecipes.
            original = recipe.getOriginal(_cfgmgr);
        }

        @Override
        public final List<Object> toRow ()
        {
            // get the ingredients
            Iterable<IngredientConfig> ingredients = original.getIngredients(_cfgmgr);
            // The transformed view is lazy. The size check and the join below each iterate it, so
            // summarize runs twice for every ingredient.
            Iterable<String> ingredientSummaries = Iterables.transform(ingredients,
                    new Function<Object, String>() {
                @Override
                public String apply (Object input)
                {
                    return ((IngredientConfig) input).summarize();
                }
            });

            // The cells line up with headers. A missing variant table or an empty ingredient list
            // becomes "--", and two ingredients that summarize to "A" and "B" give "A, B".
            return Arrays.<Object>asList(
                    recipe.getName(),
                    _msgs.get(original.getGroup(_cfgmgr).toString()),
                    original.item.getName(),
                    original.variantTable != null ? original.variantTable.getName() : "--",
                    original.count,
                    Iterables.size(ingredientSummaries) > 0 ? Joiner.on(", ").join(ingredientSummaries) : "--");
        }

        @SuppressWarnings("unchecked")
        @Override
        public final int compareTo (Object other)
        {
            // Rows sort by recipe name, then by item name. other must be a RecipeCsvRow, or the
            // cast throws.
            return ComparisonChain.start()
                    .compare(recipe.getName(), ((RecipeCsvRow) other).recipe.getName())
                    .compare(original.item.getName(), ((RecipeCsvRow) other).original.item.getName())
                    .result();
        }

        public final boolean hasItem ()
        {
            return original.item != null;
        }

        private RecipeConfig recipe;

        private RecipeConfig.Original original;
    }

    private List<String> headers = ImmutableList.of("Config", "Group", "Item", "Variant Table",
            "Number Created", "Ingredients");

    protected ConfigManager _cfgmgr;

    protected MessageBundle _msgs;
}
