package com.garrotia.projectx.craft.client;

import com.google.common.collect.ImmutableList;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.BaseListPanel;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.craft.data.CrafterDialogInfo;
import com.garrotia.projectx.craft.data.Recipe;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.BaseItemListPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * Displays a list of the player's known recipes.
 */
public class RecipesPanel
    extends BaseItemListPanel
    implements SetListener<Recipe>
{
    /** Space kept free below the recipe interfaces at the bottom of the screen. */
    protected static final int OFFSET = 47;

    /**
     * Creates an instance.
     */
    public RecipesPanel (ProjectXContext ctx, IngredientsPanel ingredients,
        CrafterDialogInfo info, final ArsenalPanel.ShowItem si)
    {
        super(ctx, false);

        // set our associative crafting table
        _info = info;
        _ingredients = ingredients;

        // create the new recipe notification button
        _notice.addListener(new MouseAdapter() {
            public void mouseClicked (MouseEvent event) {
                // swap over to the arsenal panel and update with the item
                si.showArsenalItem(_newRecipe);
            }
        });
        _notice.setText(_msgs.get("m.newrecipes"));
        setTitle(_msgs.get("t.recipes"));

        // listen for update changes for the player object
        PlayerObject plobj = _ctx.getPlayerObject();
        plobj.addListener(this);
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent<Recipe> event)
    {
        if (event.getName().equals("recipes")) {
            updateGroupRecipe(event.getEntry(), false);
        }
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent<Recipe> event)
    {
        if (event.getName().equals("recipes")) {
            updateGroupRecipe(event.getOldEntry(), true);
        }
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent<Recipe> event)
    {
        if (event.getName().equals("recipes")) {
            updateGroupRecipe(event.getEntry(), false);
        }
    }

    /**
     * Called when a recipe is added, updated or removed.
     */
    protected void updateGroupRecipe (Recipe recipe, boolean remove)
    {
        ConfigManager cfgmgr = _ctx.getConfigManager();
        RecipeConfig.Original original = recipe.getOriginal(cfgmgr);
        if (original == null) {
            return;
        }

        // Recipes in groups this panel does not display are ignored.
        GroupInfo<ItemInfo> gi = _groupMap.get(original.getGroup(cfgmgr));

        // only update groups that we display
        if (gi != null) {
            if (remove) {
                gi.infos.remove(recipe.getRecipeId());
            } else {
                ItemConfig.Original ioriginal = original.getItemOriginal(cfgmgr);
                long now = _ctx.getClient().toServerTime(System.currentTimeMillis());
                if (original.canCraft(recipe) && !recipe.hasExpired(now) &&
                        validSearch(ioriginal.getName(_ctx, original.item))) {
                    gi.infos.put(recipe.getRecipeId(), new RecipeInfo(recipe, original, ioriginal));
                } else {
                    gi.infos.remove(recipe.getRecipeId());
                }
            }
            groupUpdated(gi);
        }
    }

    @Override protected void itemSelected (ItemInfo info)
    {
        if (info == null) {
            _ingredients.setVisible(false);
        } else {
            // Selection is forwarded to the ingredients panel; clearing the selection hides it.
            _ingredients.setRecipe(info.getId(), ((RecipeInfo) info).original);
        }
    }

    protected void updateNotice ()
    {
        // do we have a newly acquired recipe that we haven't learned yet?
        _newRecipe = null;

        // iterate over the player's items; we'll break at the first recipe found that we don't
        // have in our list yet. We do it via items so that we know exactly which item to switch to
        PlayerObject plobj = _ctx.getPlayerObject();
        ConfigManager cfgmgr = _ctx.getConfigManager();
        // Stops at the first recipe item whose recipe the player has not learned; the notice is
        // shown only when one exists.
        for (Item item : plobj.items) {

            ItemConfig.Original original = item.getOriginal(cfgmgr);
            if (original instanceof ItemConfig.Recipe && !plobj.hasRecipe(
                    ((ItemConfig.Recipe) original).recipe)) {
                _newRecipe = item;
                break;
            }
        }
        _notice.setVisible(_newRecipe != null);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // stop listening for update changes for the player object
        PlayerObject plobj = _ctx.getPlayerObject();
        plobj.removeListener(this);
    }

    @Override // from abstract class
    protected void updateGroups (List<GroupInfo<? extends UIInfo>> groups)
    {
        PlayerObject plobj = _ctx.getPlayerObject();
        String type = (_info == null) ? null : _info.type;
        ConfigManager cfgmgr = _ctx.getConfigManager();

        // start from scratch and go through them all...
        long now = _ctx.getClient().toServerTime(System.currentTimeMillis());

        // Every group is cleared before refilling, so removed or expired recipes disappear.
        for (GroupInfo gi : groups) {
            gi.infos.clear();
        }

        for (Recipe recipe : plobj.recipes) {
            RecipeConfig.Original original = recipe.getOriginal(cfgmgr);
            // Only craftable, unexpired recipes in a displayed group that match the current search
            // are listed.
            if (original != null && original.canCraft(recipe) && !recipe.hasExpired(now)) {
                GroupInfo<ItemInfo> gi = _groupMap.get(original.getGroup(cfgmgr));
                if (gi != null) {
                    ItemConfig.Original ioriginal = original.getItemOriginal(cfgmgr);
                    if (!validSearch(ioriginal.getName(_ctx, original.item))) continue;
                    gi.infos.put(recipe.getRecipeId(), new RecipeInfo(recipe, original, ioriginal));
                }
            }
        }

        // Refreshed with each rebuild so the notice follows the item list.
        updateNotice();
    }

    @Override // from abstract class
    protected String getBundle ()
    {
        return "craft";
    }

    @Override // from abstract class
    protected boolean itemsSelectable ()
    {
        return true;
    }

    @Override // from abstract class
    protected String prefsName ()
    {
        return "recipes";
    }

    @Override // from abstract class
    protected List<String> sortOptions ()
    {
        return SORT_OPTIONS;
    }

    /** Used internally to collect information about recipes. */
    protected class RecipeInfo extends ItemInfo
    {
        public Recipe recipe;
        public RecipeConfig.Original original;
        public ItemConfig.Original item;

        public RecipeInfo (Recipe recipe, RecipeConfig.Original original, ItemConfig.Original item)
        {
            this.recipe = recipe;
            this.original = original;
            this.item = item;
        }

        @Override // documentation inherited
        public ConfigReference<ItemConfig> getReference ()
        {
            return original.item;
        }

        @Override // documentation inherited
        public ItemConfig.Original getOriginal ()
        {
            return item;
        }

        @Override // documentation inherited
        public long getId ()
        {
            return recipe.getRecipeId();
        }
    }

    /** Default sort options. */
    protected static final ImmutableList<String> SORT_OPTIONS = ImmutableList.of(
        "natural", "name", "stars");

    /** Our info register for operating on the crafting table. */
    protected CrafterDialogInfo _info;

    /** Used to convey changes to the ingredients panel. */
    protected IngredientsPanel _ingredients;

    /** A reference to the last newly discovered recipe item, if any. */
    protected Item _newRecipe;
}
