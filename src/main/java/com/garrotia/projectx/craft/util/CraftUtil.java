package com.garrotia.projectx.craft.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garrotia.config.ConfigManager;
import com.garrotia.expr.MutableInteger;
import com.garrotia.projectx.craft.config.IngredientConfig;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.LevelItem;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Craft utility methods.
 */
public class CraftUtil
{
    /**
     * Orders items from most to least special: level items with variants first, then those
     * with more variants, then those with more heat.
     */
    public static class ItemComparator
        implements Comparator<Item>
    {
        /**
         * Ascending order puts non-level items before level items, then items with variants, then
         * more variants, then more heat. Equal results return 0.
         */
        @Override public int compare (Item i1, Item i2)
        {
            LevelItem l1 = (i1 instanceof LevelItem) ? (LevelItem)i1 : null;
            LevelItem l2 = (i2 instanceof LevelItem) ? (LevelItem)i2 : null;

            if (l1 == null) {
                return (l2 == null) ? 0 : -1;
            }
            if (l2 == null) {
                return 1;
            }

            if (l1.hasVariants() != l2.hasVariants()) {
                return l1.hasVariants() ? -1 : 1;
            }

            // the one with the most variants comes first
            if (l1.hasVariants()) {
                // For example, 4 variants against 2 gives -2, which puts l1 first.
                int diff = l2.getVariants().size() - l1.getVariants().size();
                if (diff != 0) {
                    return diff;
                }
            }

            // the one with more heat comes first
            return Float.compare(l2.getHeat(), l1.getHeat());
        }
    }
    public static final ItemComparator ITEM_COMPARATOR = new ItemComparator();

    /**
     * Returns the ingredients needed for the given recipe, mapped to the ids of the items that
     * satisfy them.
     */
    public static Map<IngredientConfig, List<Long>> getIngredients (PlayerObject plobj,
        RecipeConfig.Original recipe, ConfigManager cfgmgr)
    {
        return getIngredients(plobj, recipe, cfgmgr, false);
    }

    /**
     * Returns the ingredients needed for the given recipe, mapped to the ids of the items that
     * satisfy them.  Specifying max true means all matching items will be returned to support
     * max amount logic.
     */
    public static Map<IngredientConfig, List<Long>> getIngredients (PlayerObject plobj,
        RecipeConfig.Original recipe, ConfigManager cfgmgr, boolean max)
    {
        // A sorted copy, so removing satisfied ingredients below leaves recipe.ingredients
        // untouched. Each item is offered to ingredients in priority order.
        List<IngredientConfig> ingredients = IngredientConfig.PRIORITY_ORDERING.sortedCopy(
            Arrays.asList(recipe.ingredients));
        Map<IngredientConfig, List<Long>> result = Maps.newHashMap();
        Map<IngredientConfig, MutableInteger> iCount = Maps.newHashMap();
        for (IngredientConfig ingredient : ingredients) {
            List<Long> intList = Lists.newArrayList();
            result.put(ingredient, intList);
            iCount.put(ingredient, new MutableInteger(0));
        }

        // Equipped items are never offered as ingredients.
        for (Item item : plobj.items) {
            if (plobj.isEquipped(item)) {
                continue;
            }
            for (int ii = 0, ll = ingredients.size(); ii < ll; ii ++) {
                IngredientConfig ingredient = ingredients.get(ii);

                // ensure match by type, etc.
                if (!ingredient.validItem(cfgmgr, item)) {
                    continue;
                }

                List<Long> itemIds = result.get(ingredient);

                // if we can hold multiple items in our stash
                if (ingredient.count > 1 || item.getOriginal(cfgmgr).isCraft()) {
                    itemIds.add(item.getItemId());
                    MutableInteger count = iCount.get(ingredient);
                    count.value += item.getCount();

                    // not needed in max logic (meaning we return all ingredients).
                    if (!max) {
                        // With max set, the ingredient is never dropped, so every matching
                        // unequipped item is collected.
                        if (count.value >= ingredient.count) {
                            // we have enough. remove this ingredient so we don't continue to find
                            // ingredients of this type.
                            ingredients.remove(ii);
                            break;
                        }
                    }
                    continue;
                }

                // otherwise, add the item if we have room
                if (itemIds.size() == 0) {
                    itemIds.add(item.getItemId());

                    // we have found an ingredient of this type, move on.
                    break;
                }

                // if the previously added item is "more special" than this item, swap.
                Item oitem = plobj.items.get(itemIds.get(0));
                // Keeps whichever item sorts later; ties keep the earlier one. The displaced item
                // continues through the loop and may fill a later ingredient.
                if (ITEM_COMPARATOR.compare(oitem, item) < 0) {
                    itemIds.set(0, item.getItemId());
                    item = oitem;
                }
            }

            // shortcut breakout
            if (ingredients.size() == 0) {
                return result;
            }
        }

        return result;
    }

    /**
     * Returns an array suitable for {@link CraftService#craftRecipe} created from the given
     * iteration order of the given item map.
     */
    public static long[] createItemIds (PlayerObject plobj,
        Map<IngredientConfig, List<Long>> itemMap, RecipeConfig.Original recipe)
    {
        // first, check if we have enough items to craft
        int itemCount = 0;
        // Every recipe ingredient must be a key in itemMap, as getIngredients guarantees. A
        // missing key would throw here.
        for (IngredientConfig ingredient : recipe.ingredients) {
            List<Long> ingredientIds = itemMap.get(ingredient);
            int size = 0;
            for (Long itemId : ingredientIds) {
                Item item = plobj.items.get(itemId);
                size += item.getCount();
            }

            // Sufficiency is measured in stack counts, not ids. Any shortfall returns null instead
            // of a partial array.
            if (size < ingredient.count) {
                return null;
            }
            // The array is sized by ids. For example, stacks of 2 and 1 that satisfy a count of 3
            // contribute two ids.
            itemCount += ingredientIds.size();
        }

        long[] itemIds = new long[itemCount];
        itemCount = 0;
        // Ids are laid out in recipe.ingredients order, grouped by ingredient.
        for (IngredientConfig ingredient : recipe.ingredients) {
            List<Long> ingredientIds = itemMap.get(ingredient);
            for (Long itemId : ingredientIds) {
                itemIds[itemCount++] = itemId;
            }
        }

        return itemIds;
    }
}
