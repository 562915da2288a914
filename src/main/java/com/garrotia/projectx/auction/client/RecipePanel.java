/*
 * Lists recipes for auction searching, letting the player pick one recipe and choose which of its
 * item ingredients feed the search. Each IngredientEntry keeps a map from item ingredient to a
 * checked flag, which setData fills with every ingredient whose item config resolves, all checked.
 * Selecting an entry collapses the previous one, which drops its rows and rechecks all its
 * ingredients, then expands the new one with a row per ingredient showing how many the player
 * holds. Every selection change or checkbox toggle calls searchPanel.onRecipesSelected, which can
 * read the checked item names through selectedIngredientNames.
 */
package com.garrotia.projectx.auction.client;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.garrotia.config.ConfigManager;
import com.garrotia.miso.client.ResolutionView;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.SelectableButton;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.projectx.client.ClientPanel.ItemListEntry;
import com.garrotia.projectx.client.ClientPanel.ItemSource;
import com.garrotia.projectx.craft.accessory.RecipeListPanel;
import com.garrotia.projectx.craft.accessory.RecipeWindowBase;
import com.garrotia.projectx.craft.config.IngredientConfig;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.craft.matching.IngredientMatcher;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Displays a recipe list for the auction item searching.
 */
public final class RecipePanel extends RecipeWindowBase
{
    /**
     * The list entry for a single recipe in the crafting recipe list panel.
     */
    public final class IngredientEntry extends RecipeListPanel.RecipeEntry
    {
        protected IngredientEntry ()
        {
            super();
        }

        @Override
        public int getHeight ()
        {
            // entryBox is null until createComponent2 runs; the box height is added only while
            // visible, so a collapsed entry measures like the base recipe entry.
            int add = 0;
            if (entryBox != null && entryBox.isVisible()) {
                add = entryBox.getHeight();
            }
            return super.getHeight() + add;
        }

        @Override // documentation inherited
        public ay createComponent2 ()
        {
            // The box must exist before setExpanded, which adds rows to it and sets its
            // visibility; the entry equal to the panel's selected field is built expanded with its
            // select button on.
            entryBox = GroupLayout.makeVBox(_ctx, GroupLayout.TOP);
            setExpanded(this == selected);

            ay entry = new ay(_ctx);
            entry.setLayoutManager(GroupLayout.makeVert(GroupLayout.TOP));
            ConfigurableWidget superEntry = super.createComponent2();

            SelectableButton select = (SelectableButton)superEntry.getComponent("entryselect");
            select.setSelected(this == selected);

            entry.add(superEntry);
            entry.add(entryBox);
            return entry;
        }

        @Override
        public void setData (long recipeId, RecipeConfig.Original recipe, ItemConfig.Original item)
        {
            super.setData(recipeId, recipe, item);
            ConfigManager cfgmgr = _ctx.getConfigManager();
            // Only IngredientConfig.Item ingredients are tracked, so other ingredient kinds never
            // get a checkbox or add names; an item whose config is missing or does not resolve is
            // skipped.
            for (IngredientConfig.Item ing : Iterables.filter(
                    recipe.getIngredients(cfgmgr), IngredientConfig.Item.class)) {
                ItemConfig cfg = cfgmgr.getConfig(ItemConfig.class, ing.item);
                ItemConfig.Original orig = (cfg == null) ? null :
                    cfg.resolveOriginal(cfgmgr);
                if (orig != null) {
                    ingredientChecks.put(ing, Boolean.TRUE);
                }
            }
        }

        /**
         * Two checked ingredients naming the same item yield one name because the result is a set;
         * unchecked ingredients add nothing.
         */
        public Set<String> selectedNames ()
        {
            Set<String> names = Sets.newHashSet();
            for (Map.Entry<IngredientConfig.Item,Boolean> check : ingredientChecks.entrySet()) {
                if (check.getValue()) {
                    IngredientConfig.Item item = check.getKey();
                    names.add(item.item.getName());
                }
            }
            return names;
        }

        /**
         * Expanding builds one row per tracked ingredient in IngredientConfig.priorityOrdering
         * order from the player's current items; collapsing removes the rows and resets every
         * check to true, so a later expansion starts all checked.
         */
        public void setExpanded (boolean expanded)
        {
            if (expanded) {
                final IngredientEntry entry = this;
                PlayerObject user = _ctx.getPlayerObject();
                ConfigManager cfgmgr = _ctx.getConfigManager();
                // Maps each ingredient to the ids of the player's matching items; those ids are
                // looked up in user.items below.
                Map<IngredientConfig, List<Long>> matches =
                    IngredientMatcher.matchIngredients(
                        user, entry.recipe.getIngredients(cfgmgr), cfgmgr);
                for (final IngredientConfig.Item ingredient : IngredientConfig.priorityOrdering(
                        cfgmgr).immutableSortedCopy(entry.ingredientChecks.keySet())) {
                    ItemConfig cfg = cfgmgr.getConfig(ItemConfig.class, ingredient.item);
                    final ItemConfig.Original item = cfg == null ? null : cfg.resolveOriginal(
                        cfgmgr);
                    String itemName = ingredient.describe(_ctx);
                    int inv;
                    // Example: needing 3 with matching stacks of 2 and 4 gives inv 6, so Ready is
                    // true; a single non-material item with 2 matches gives inv 2 against a need
                    // of 1.
                    if (ingredient.count > 1 || item.isMaterial()) {
                        // materials or multiples: sum the counts of the matching items
                        inv = 0;
                        for (Long icache : matches.get(ingredient)) {
                            inv += user.items.get(icache).getCount();
                        }
                    } else {
                        // otherwise, count the matching items
                        inv = matches.get(ingredient).size();
                    }
                    // Ready is true when inv reaches ingredient.count.
                    ConfigurableWidget box = new ConfigurableWidget(_ctx,
                        "ui/auction/parts/material.dat", "Name", itemName,
                        "Amount Have", String.valueOf(inv), "Amount Needed",
                        String.valueOf(ingredient.count), "Ready",
                        Boolean.valueOf(inv >= ingredient.count));
                    ResolutionView.Icons.setIcon(_ctx,
                        box.getComponent("icon_recolor"),
                        item.createIcon(_ctx, 20));
                    final SelectableButton component =
                        (SelectableButton)box.getComponent("material_name");
                    // The checkbox starts from the stored flag; a toggle writes the new state back
                    // and notifies the search panel, so selectedNames reflects it at once.
                    component.setSelected(entry.ingredientChecks.get(ingredient));
                    component.addListener(new ActionListener2()
                    {
                        public void actionPerformed (ActionEvent event)
                        {
                            entry.ingredientChecks.put(ingredient, component.isSelected());
                            searchPanel.onRecipesSelected();
                        }
                    });
                    entry.entryBox.add(box);
                }
            } else {
                entryBox.removeAll();
                // when unexpanded, select all entries without having to create the GUI
                for (Map.Entry<IngredientConfig.Item,Boolean> check : ingredientChecks.entrySet()) {
                    check.setValue(true); // note: this works even while iterating over entrySet
                }
            }
            // getHeight reads this visibility to decide whether to add the box height.
            entryBox.setVisible(expanded);
        }

        protected Map<IngredientConfig.Item, Boolean> ingredientChecks = Maps.newHashMap();
        private Container entryBox;
    }

    /** The search panel notified when the recipe selection changes. */
    protected SearchPanel searchPanel;

    /** Selected Item (only 1 at a time in this list) */
    protected IngredientEntry selected;

    /** The container that holds the recipe list (see {@link RecipeWindowBase}). */
    protected Container entryContainer;

    public RecipePanel (ProjectXContext ctx, SearchPanel searchPanel)
    {
        // The container component is looked up by name and cast to Container once the base
        // constructor returns.
        super(ctx, null);
        this.searchPanel = searchPanel;
        entryContainer = (Container)getComponent("container");
    }

    /**
     * With no recipe selected this returns an empty immutable set rather than null.
     */
    public final Set<String> selectedIngredientNames ()
    {
        if (selected == null) {
            return ImmutableSet.of();
        }
        return selected.selectedNames();
    }

    @Override
    protected final void onEntrySelected (ItemPanel.ItemEntry entry)
    {
        // The previous entry is collapsed first so its checks reset to all true and only one entry
        // stays expanded.
        if (selected != null) {
            selected.setExpanded(false);
        }
        selected = (IngredientEntry)entry;
        if (selected != null) {
            selected.setExpanded(true);
            _ctx.getApp().getRunQueue().postRunnable(new Runnable()
            {
                public final void run ()
                {
                    // selected is read when the runnable runs, not when it is posted, so a later
                    // selection change is what the list snaps to.
                    _list.snapToValue(selected);
                }
            });
        }
        // Also called when entry is null, so clearing the selection updates the search, which then
        // sees an empty name set.
        searchPanel.onRecipesSelected();
    }

    @Override
	protected final RecipeListPanel.RecipeEntry createEntry ()
	{
	    // Creating IngredientEntry here is what lets onEntrySelected cast entries made by this
	    // panel.
	    return new IngredientEntry();
	}

	@Override
    protected final void refreshList (
            List<ItemListEntry<? extends ItemSource>> items)
    {
        // A blank-labelled SelectableButton is added to the container on every refresh, before the
        // base class refills the list.
        entryContainer.add(new SelectableButton(_ctx, ""));
        super.refreshList(items);
    }
}
