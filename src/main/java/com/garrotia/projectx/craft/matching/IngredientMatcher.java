package com.garrotia.projectx.craft.matching;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Longs;
import com.garrotia.config.ConfigManager;
import com.garrotia.expr.MutableInteger;
import com.garrotia.projectx.craft.config.IngredientConfig;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.ItemContainer;
import com.garrotia.projectx.item.data.LevelItem;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Picks items from a container to satisfy a recipe's ingredients, filling the most constrained
 * ingredients first.
 */
public final class IngredientMatcher
{
    public static Map<IngredientConfig, List<Long>> matchIngredients (
            final ItemContainer container, final Iterable<IngredientConfig> ingredients,
            final ConfigManager cfgmgr)
    {
        return matchIngredientsOrdered(container, ingredients, cfgmgr, ITEM_ORDER);
    }

    /**
     * Returns null if any ingredient has no entry in the map, refers to an item no longer in the
     * container, or falls short of its count. Otherwise it takes picked ids in order until each
     * count is met. For example, with a count of 5 and stacks of 3 and 4, both ids are used.
     */
    public static long[] pickItemIds (final ItemContainer container,
            final Map<IngredientConfig, List<Long>> ingredients,
            final Iterable<IngredientConfig> ingredientsList)
    {
        List<Long> ids = Lists.newArrayList();
        for (IngredientConfig config : ingredientsList) {
            List<Long> itemIds = ingredients.get(config);
            if (itemIds == null) {
                return null;
            }
            int count = 0; // keep track of the quantity of items we have found
            for (Long id : itemIds) {
                Item item = container.getItems().get(id);
                if (item == null) {
                    return null;
                }
                count += item.getQuantity();
                ids.add(id);
                if (count >= config.count) {
                    break;
                }
            }
            if (count < config.count) {
                return null;
            }
        }
        return Longs.toArray(ids);
    }

    /**
     * Each item goes to the first unresolved ingredient it matches, in priority order. The
     * returned map holds a list for every ingredient, which may be empty.
     */
    public static Map<IngredientConfig, List<Long>> matchIngredientsOrdered (
            final ItemContainer container, final Iterable<IngredientConfig> ingredients,
            final ConfigManager cfgmgr, Comparator<? super Item> itemComparator)
    {
        // order the ingredients in order to be resolved from most constrained
        List<IngredientConfig> ingredientsList =
                IngredientConfig.priorityOrdering(cfgmgr).sortedCopy(ingredients);

        // initialize the map of found ingredients
        Map<IngredientConfig, List<Long>> pickedIngredients = Maps.newHashMap();
        // Tracks the quantity picked so far per ingredient for stackable ingredients.
        Map<IngredientConfig, MutableInteger> ingredientCounts = Maps.newHashMap();
        for (IngredientConfig config : ingredientsList) {
            pickedIngredients.put(config, Lists.<Long>newArrayList());
            ingredientCounts.put(config, new MutableInteger(0));
        }

        // sort the container's items in order to pick the best items for ingredients
        Iterable<Item> unsortedItems = container instanceof PlayerObject ?
                ((PlayerObject) container).getItemsAt(ItemCodes.Location.ARSENAL) :
                container.getItems();
        // Sorting the items decides which ones are preferred when several match the same
        // ingredient.
        List<Item> items = Ordering.from(itemComparator).immutableSortedCopy(unsortedItems);
        for (Item item : items) {
            // loop over the ingredients, and see which one matches first
            for (int i = 0, ingredientsCount = ingredientsList.size(); i < ingredientsCount; i++) {
                IngredientConfig ingredient = ingredientsList.get(i);
                if (!ingredient.matchesItem(cfgmgr, item)) {
                    continue; // the ingredient doesn't match, so keep looking at other ingredients
                }

                // multi-count and material items can stack; other items fill an ingredient only
                // once, after which the ingredient is resolved
                List<Long> pickedItemIds = pickedIngredients.get(ingredient);
                // Stackable case: the ingredient needs more than one, or the item is a material.
                if (ingredient.count > 1 || item.getOriginal(cfgmgr).isMaterial()) {
                    MutableInteger itemCount = ingredientCounts.get(ingredient);
                    if (!ingredient.allowsMultipleItems()) {
                        // if multiple items aren't allowed, max out the default item, (we put the
                        // highest levels items first)
                        pickedItemIds.add(item.getId());
                        itemCount.value += item.getQuantity();
                        continue;
                    }
                    // only take this item if it alone covers the required count and at least
                    // matches the quantity picked so far
                    if (item.getQuantity() >= ingredient.count && item.getQuantity() >= itemCount.value) {
                        // clear the picked items and replace them with this item
                        pickedItemIds.clear();
                        itemCount.value = 0;
                        pickedItemIds.add(item.getId());
                        itemCount.value += item.getQuantity();
                        continue;
                    }
                } else {
                    // A single-item ingredient that is already filled lets the item try later
                    // ingredients.
                    if (!pickedItemIds.isEmpty()) {
                        continue;
                    }
                    pickedItemIds.add(item.getId());
                    // Removing the ingredient from the working list keeps it from matching again.
                    // The loop then breaks at once, so the shifted index is never reused.
                    ingredientsList.remove(i);
                }
                break;
            }
            // Ends early once every single-item ingredient is resolved; stackable ingredients are
            // never removed, so they keep the loop running.
            if (ingredientsList.isEmpty()) {
                break;
            }
        }

        return pickedIngredients;
    }

    /**
     * Non-level items come first, locked before unlocked, then larger counts. Level items follow,
     * sorted by lower level, then lower difficulty multiplier, then locked first, then newer id.
     * Ties then fall to the locked-first ordering.
     */
    public static final Ordering<Item> ITEM_ORDER = new Ordering<Item>() {
        @Override
        public int compare (Item itemA, Item itemB)
        {
            LevelItem levelItemA = itemA instanceof LevelItem ? (LevelItem) itemA : null;
            LevelItem levelItemB = itemB instanceof LevelItem ? (LevelItem) itemB : null;
            if (levelItemA == null && levelItemB == null) {
                return ComparisonChain.start()
                        .compareTrueFirst(itemA.isLocked(), itemB.isLocked())
                        .compare(itemB.getCount(), itemA.getCount())
                        .result();
            }
            if (levelItemA == null) {
                return -1;
            }
            if (levelItemB == null) {
                return 1;
            }

            return ComparisonChain.start()
                    .compare(levelItemA.getLevel(), levelItemB.getLevel())
                    .compare(levelItemA.getDifficultyMultiplier(),
                            levelItemB.getDifficultyMultiplier())
                    .compareTrueFirst(levelItemA.isLocked(), levelItemB.isLocked())
                    .compare(levelItemB.getId(), levelItemA.getId())
                    .result();
        }
    }.compound(ItemCodes.lockedFirstOrdering);
}
