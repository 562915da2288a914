/*
 * Keeps each recipe a knight knows as one row holding the recipe's exported bytes, keyed by a
 * database-generated id that is also set on the recipe itself. Loading decodes each row and sets
 * that id on the recipe; inserting writes the row twice, first to get the id and then to store
 * bytes that include it.
 */
package com.garrotia.projectx.craft.server.persist;

import java.util.List;
import java.util.Set;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

import com.garrotia.export.util.ExportUtil;

import com.garrotia.projectx.craft.data.Recipe;

/**
 * Stores the recipes known by the knights.
 */
@Singleton
public class RecipeRepository extends DepotRepository
{
    @Inject public RecipeRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Loads the knight's recipes.
     */
    public List<Recipe> loadRecipes (int knightId)
    {
        List<Recipe> recipes = Lists.newArrayList();
        for (RecipeRecord rec : from(RecipeRecord.class).where(
                RecipeRecord.KNIGHT_ID.eq(knightId)).select()) {
            try {
                Recipe recipe = (Recipe)ExportUtil.fromBytes(rec.data);
                recipe.setRecipeId(rec.recipeId);
                recipes.add(recipe);
            } catch (Exception e) {
                // One row that fails to decode aborts the whole load instead of leaving that
                // recipe out.
                throw new RuntimeException("Failed to import recipe " + rec.recipeId, e);
            }
        }
        return recipes;
    }

    /**
     * Stores a recipe newly learned by the knight, assigning its id.
     */
    public void insertRecipe (int knightId, Recipe recipe)
    {
        RecipeRecord rec = new RecipeRecord();
        rec.knightId = knightId;
        rec.data = new byte[0];
        // The insert fills recipeId from the identity column. Until the update below, data holds
        // an empty array, because the recipe must carry its id before it is exported.
        insert(rec);
        recipe.setRecipeId(rec.recipeId);
        try {
            rec.data = ExportUtil.toBytes(recipe);
        } catch (Exception e) {
            throw new RuntimeException("Failed to export recipe", e);
        }
        update(rec);
    }

    /**
     * Deletes the knight's recipes.
     */
    public void deleteKnightRecipes (int knightId)
    {
        from(RecipeRecord.class).where(RecipeRecord.KNIGHT_ID.eq(knightId)).delete();
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(RecipeRecord.class);
    }
}
