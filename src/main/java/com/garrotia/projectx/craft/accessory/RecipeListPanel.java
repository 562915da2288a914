/*
 * Lists recipes in group panels and drives a CrafterView from the selection. Entries come either
 * from the crafter info's fixed recipe array, keyed by array position, or from the player's own
 * recipes, keyed by recipe id. Only in the second case does the panel listen to the player object
 * and patch single entries through updateRecipe. Selecting an entry sets the recipe on the view, a
 * focused entry also opens its confirmation, and while the item preview is open clicks preview
 * instead. A notice offers an owned recipe item the player has not learned yet.
 */
package com.garrotia.projectx.craft.accessory;

import com.google.common.collect.ImmutableList;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.ClientPanel.ItemListEntry;
import com.garrotia.projectx.client.ClientPanel.ItemSource;
import com.garrotia.projectx.client.ClientPanel.PanelConfig;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.craft.data.CraftConstants;
import com.garrotia.projectx.craft.data.CrafterDialogInfo;
import com.garrotia.projectx.craft.data.Recipe;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.guild.data.GuildBagType;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.client.InventoryItemPanel.ItemCallback;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * A panel to display a list of recipes.
 */
public class RecipeListPanel extends ItemPanel
    implements SetListener<DSet.Entry>, CraftConstants
{
    public RecipeListPanel (final ProjectXContext ctx, CrafterView popup,
            CrafterDialogInfo info, final ItemCallback callback)
    {
        this(ctx, new PanelConfig(false, "recipes"), popup, info, callback);
    }

    protected RecipeListPanel (final ProjectXContext ctx, PanelConfig config, CrafterView popup,
            CrafterDialogInfo info, final ItemCallback callback)
    {
        super(ctx, config);
        _crafterInfo = info;
        // Fixed recipes need crafter info with a non-null recipe array; with null info the
        // player's recipes are listed.
        _hasFixedRecipes = _crafterInfo != null && _crafterInfo.recipes != null;

        _popup = popup;
        _notice.addListener$2eebd3b8(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Passes the unlearned recipe item found by updateSelection; the notice is visible
                // only when one exists.
                callback.onItemChosen(selectedItem);
            }
        });
        _notice.setText(_msgs.get("m.newrecipes"));
        setTitle(_msgs.get("t.recipes"));

        // only normal, non-guild crafters show the preview
        setPreviewVisible(_crafterInfo != null &&
            _crafterInfo.group == CrafterDialogInfo.CrafterGroup.NORMAL &&
            !(_crafterInfo.bagType instanceof GuildBagType));
    }

    // Inherit docs.
    public final void entryAdded (EntryAddedEvent<DSet.Entry> event)
    {
        // Player recipe events update one entry instead of rebuilding the whole list.
        if (event.getName().equals("recipes")) {
            updateRecipe((Recipe) event.getEntry(), false);
        }
    }

    // Inherit docs.
    public final void entryRemoved (EntryRemovedEvent<DSet.Entry> event)
    {
        if (event.getName().equals("recipes")) {
            // A removed event carries the recipe in its old entry.
            updateRecipe((Recipe) event.getOldEntry(), true);
        }
    }

    // Inherit docs.
    public final void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
    {
        if (event.getName().equals("recipes")) {
            updateRecipe((Recipe) event.getEntry(), false);
        }
    }

    @Override
    public final void onPreview ()
    {
        // close the preview if it is open
        if (_ctx.getItemPreview().isOpen()) {
            _ctx.getItemPreview().close();

        } else {
            // open it, resetting the view when it closes
            _ctx.getItemPreview().open(new Runnable() {
                public void run () {
                    // hide the preview pane
                    resetPreview(false);

                    // clear the selection
                    clearSelection2();
                }
            });

            // clear our selection
            clearSelection2();
        }
    }

    public final boolean handleClick (ItemEntry entry)
    {
        // While the preview is open, a click previews the entry's item, or its config reference
        // when it has no item, and is consumed by returning true. A null entry is consumed without
        // previewing.
        if (_ctx.getItemPreview().isOpen()) {
            if (entry != null) {
                Item item = entry.getItem();
                if (item != null) {
                    _ctx.getItemPreview().previewItem(item);
                } else {
                    _ctx.getItemPreview().previewConfig(entry.getReference());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Updates the display of a particular recipe.
     */
    private void updateRecipe (Recipe recipe, boolean removed)
    {
        // resolve recipe reference
        ConfigManager cfgmgr = _ctx.getConfigManager();
        RecipeConfig.Original recipeConfig = recipe.getOriginal(cfgmgr);

        // add/update or remove the recipe as necessary; one whose config does not resolve has no
        // group and is not listed, as in refreshList
        ItemListEntry<ItemEntry> panel = !isValid(recipeConfig) ? null :
            groupPanels.get(recipeConfig.getGroup(cfgmgr));
        if (panel == null) {
            return;
        }
        // A recipe that does not match the filter is removed like a deleted one, as in addRecipe.
        ItemConfig.Original item = recipeConfig.getItem(cfgmgr);
        if (removed || !matchesFilter(item.getName(_ctx, recipeConfig.item))) {
            panel.items.remove(recipe.getRecipeId());
        } else {
            RecipeEntry entry = createEntry();
            entry.setData(recipe.getRecipeId(), recipeConfig, item);
            // A new entry replaces any existing one under the same id.
            panel.items.put(recipe.getRecipeId(), entry);

        }
        // Only the affected group is redrawn.
        refreshGroup(panel);
    }

    @Override
    protected final ItemListEntry<ItemEntry> getItemGroup (long entryId)
    {
        // The group key is the resolved recipe config's group, the same key that addRecipe and
        // updateRecipe look up.
        Recipe recipe = _ctx.getPlayerObject().recipes.f(entryId);
        RecipeConfig.Original cfg = recipe.getOriginal(_ctx.getConfigManager());
        return groupPanels.get(cfg.getGroup(_ctx.getConfigManager()));
    }

    @Override
    protected void onEntrySelected (ItemEntry entry)
    {
        // Set on every selection; clearSelection2 turns it off again.
        _showMenu.setAlwaysSelect(true);

        if (handleClick(entry)) {
            return;

        } else if (entry == null) {
            // make sure the crafting dialog is hidden
            _popup.setVisible(false);
            return;
        }

        _popup.setRecipe(entry.getId(), ((RecipeEntry) entry).recipe);

        // if the entry is focused, bring up the confirmation
        if (isFocused(entry.getId())) {
            clearSelection();
            _popup.showConfirmation();
        }
    }

    protected void updateSelection ()
    {
        // Reset first, so the notice hides when nothing qualifies or when the recipes are fixed.
        selectedItem = null;

        if (!_hasFixedRecipes) {
            PlayerObject self = _ctx.getPlayerObject();
            ConfigManager cfgmgr = _ctx.getConfigManager();
            // Takes the first owned item whose config is a recipe item for a recipe the player
            // does not have yet.
            for (Item i : self.items) {
                ItemConfig.Original cfg = i.resolveOriginal(cfgmgr);
                if (!(cfg instanceof ItemConfig.Recipe)) {
                    continue;
                }
                if (!self.hasRecipe(((ItemConfig.Recipe) cfg).recipe)) {
                    selectedItem = i;
                    break;
                }
            }
        }
        _notice.setVisible(selectedItem != null);
    }

    protected final void clearSelection2 ()
    {
        // clear our always-select hack
        _showMenu.setAlwaysSelect(false);

        ToggleButton selected = _showMenu.getSelected();
        if (selected != null) {
            selected.setSelected(false);
        }

        // make sure the crafting dialog is hidden
        _popup.setVisible(false);
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        // Fixed recipes do not come from the player object, so there is nothing to listen to;
        // wasRemoved checks the same flag before unsubscribing.
        if (!_hasFixedRecipes) {
            _ctx.getPlayerObject().addListener(this);
        }
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        if (!_hasFixedRecipes) {
            _ctx.getPlayerObject().removeListener(this);
        }
        // The item preview is cleaned up whenever the panel leaves the interface.
        _ctx.getItemPreview().cleanup();
    }

    @Override
    protected void populateRows (List<ItemListEntry<? extends ItemSource>> groups)
    {
        refreshList(groups);
    }

    protected void refreshList (List<ItemListEntry<? extends ItemSource>> groups)
    {
        PlayerObject self = _ctx.getPlayerObject();
        if (_crafterInfo != null) {
            String type = _crafterInfo.type;
        }
        ConfigManager cfgmgr = _ctx.getConfigManager();

        _ctx.prepareItems();

        // clear out the existing entries
        for (ItemListEntry<? extends ItemSource> list : groups) {
            @SuppressWarnings("unchecked")
            ItemListEntry<ItemEntry> itemList = (ItemListEntry<ItemEntry>) list;
            itemList.items.clear();
        }

        // now based on the type of crafting this is, choose our source of recipes
        if (_hasFixedRecipes) {
            // The array index is the entry id. It advances even when a reference does not resolve,
            // so ids stay equal to positions in crafterInfo.recipes, which CrafterView.craft sends
            // for fixed recipes.
            for (int ii = 0; ii < _crafterInfo.recipes.length; ii++) {
                RecipeConfig recipe =
                    cfgmgr.a(RecipeConfig.class, _crafterInfo.recipes[ii].ref);
                RecipeConfig.Original origRecipe =
                    (recipe == null) ? null : recipe.getOriginal(cfgmgr);
                if (origRecipe != null) {
                    addRecipe(origRecipe, ii);
                }
            }
        } else {
            for (Recipe recipe : self.recipes) {
                RecipeConfig.Original recipeConfig = recipe.getOriginal(cfgmgr);
                if (!isValid(recipeConfig)) {
                    continue;
                }
                addRecipe(recipeConfig, recipe.getRecipeId());
            }
        }
        // The notice is recomputed on every rebuild.
        updateSelection();
    }

    private static boolean isValid (RecipeConfig.Original recipeConfig) {
        return recipeConfig != null;
    }

    /**
     * Adds an entry for the specified recipe.
     */
    private void addRecipe (RecipeConfig.Original recipeConfig, long entryId)
    {
        // add the recipe to the appropriate group (if any)
        ConfigManager cfgmgr = _ctx.getConfigManager();
        // Recipes whose group has no panel, or whose item name fails the filter, are left out.
        ItemListEntry<ItemEntry> panel = groupPanels.get(recipeConfig.getGroup(cfgmgr));
        if (panel == null) {
            return;
        }
        ItemConfig.Original item = recipeConfig.getItem(cfgmgr);
        if (!matchesFilter(item.getName(_ctx, recipeConfig.item))) {
            return;
        }
        RecipeEntry entry = createEntry();
        entry.setData(entryId, recipeConfig, item);
        panel.items.put(entryId, entry);
    }

    @Override
    protected final String getMessageBundleName ()
    {
        return "craft";
    }

    @Override
    protected final boolean isAccessoryMode ()
    {
        return true;
    }

    @Override
    protected List<String> getSettingKeys ()
    {
        return _sortFields;
    }

    protected RecipeEntry createEntry ()
    {
        return new RecipeEntry();
    }

    public class RecipeEntry extends ItemEntry
    {
        public RecipeConfig.Original recipe;

        public void setData (long id, RecipeConfig.Original recipeConfig, ItemConfig.Original item)
        {
            // The id is the array position for fixed recipes and the recipe id otherwise. The
            // reference comes from the recipe, not from the item config.
            _id = id;
            recipe = recipeConfig;
            _itemConfig = item;
            _ref = recipe.getItemReference();
        }

        @Override public final ConfigReference<ItemConfig> getReference () { return _ref; }
        @Override public final ItemConfig.Original getOriginal () { return _itemConfig; }
        @Override public final long getId () { return _id; }

        @Override
        public ay createComponent2 ()
        {
            ay widget = super.createComponent2();
            // show the number generated if greater than 1
            if (recipe.count > 1) {
                widget.setText("itemcount", String.valueOf(recipe.count));
            }
            return widget;
        }

        protected RecipeEntry () {
            super();
        }

        /**
         * The entry id, which is not always the recipe id; see setData.
         */
        private long _id;
        private ConfigReference<ItemConfig> _ref;
        private ItemConfig.Original _itemConfig;
    }

    /** Whether the recipes come from the crafter info rather than from the player. */
    private boolean _hasFixedRecipes = false;
    /** This dialog's description of the recipes to list. */
    private CrafterDialogInfo _crafterInfo;
    /** The popup associated with this list. */
    private CrafterView _popup;
    /** An owned recipe item whose recipe is not yet known. */
    protected Item selectedItem;

    /**
     * Sort keys for this list, returned by getSettingKeys.
     */
    private ImmutableList<String> _sortFields = ImmutableList.of("natural", "name", "stars");
}
