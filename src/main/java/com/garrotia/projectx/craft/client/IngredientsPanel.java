package com.garrotia.projectx.craft.client;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.util.Point;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.ui.IconUtil;
import com.garrotia.projectx.craft.Log;
import com.garrotia.projectx.craft.config.IngredientConfig;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.craft.config.RecipePropertyConfig;
import com.garrotia.projectx.craft.data.CrafterDialogInfo;
import com.garrotia.projectx.craft.util.CraftUtil;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.client.ItemSlot;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A panel that displays the ingredients needed for a recipe and allows players to apply and confirm
 * those ingredients.
 */
public class IngredientsPanel extends UserInterface
    implements ItemCodes, ActionListener, SetListener<Item>
{
    /**
     * Creates an instance.
     */
    public IngredientsPanel (ProjectXContext ctx)
    {
        this(ctx, null);
    }

    /**
     * Creates an instance.
     */
    public IngredientsPanel (ProjectXContext ctx, final CrafterDialogInfo info)
    {
        super(ctx, "ui/recipes/interface_ingredients.dat");
        _ctx = ctx;
        _info = info;

        _msgs = ctx.getMessageManager().getBundle("craft");

        // potential costs
        _crowns = (Label)getComponent("cost_crowns");
        _crystal = (Label)getComponent("cost_crystalenergy");

        // ingredients
        _materials = (Container)getComponent("list_basic");
        _specials = (Container)getComponent("list_special");

        // keep variant
        _keepVariants = (CheckBox)getComponent("keep_variants");
        _keepVariants.setVisible(false);

        // confirm button
        _transmute = (Button)getComponent("confirm");
        // The confirm button is only shown and wired when there is a crafter to send the request
        // to.
        _transmute.setVisible(info != null);
        if (info != null) {
            _transmute.addListener(this);
        }

        // listen for update changes for the player object
        PlayerObject plobj = _ctx.getPlayerObject();
        // Listens for item set changes so ingredient counts stay current; the listener is removed
        // in wasRemoved.
        plobj.addListener(this);
    }

    /**
     * Sets the recipe to display.
     */
    public void setRecipe (long recipeId, RecipeConfig.Original recipe)
    {
        _recipeId = recipeId;
        _recipe = recipe;
        updateRecipe();
    }

    /**
     * Called when someone tries to use an item from their arsenal. If one of our special slots
     * accepts the item, we take it and return true. Otherwise, return false.
     */
    public boolean maybeUseItem (Item item)
    {
        for (SpecialSlot slot : _slots) {
            if (slot.maybeSetItem(item)) {
                return true;
            }
        }
        return false;
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            updateRecipe();
        }
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            updateRecipe();
        }
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            updateRecipe();
        }
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _transmute) {
            transmute();
        }
    }

    /**
     * Called to transmute the recipe, hopefully.
     */
    protected void transmute ()
    {
        // create a dialog to show the result
        final TransmutingDialog tdialog = new TransmutingDialog(_ctx);
        _ctx.getRoot().addWindow(tdialog, true);

        // create an array of the ingredient item ids
        long[] itemIds = CraftUtil.createItemIds(_ctx.getPlayerObject(), _holding, _recipe);
        if (itemIds == null) {
            Log.log.warning("Ingredients don't satisfy recipe for crafting.",
                "holding", _holding, "recipe", _recipe);
            tdialog.setFailed("m.internal_error");
            return;
        }

        // create the result listener
        InvocationService.ResultListener rl = new InvocationService.ResultListener() {
            // Both outcomes rebuild the display, since crafting consumes or changes the player's
            // items.
            public void requestProcessed (Object result) {
                updateRecipe();
                tdialog.setSuccessful((Long)result);
            }
            public void requestFailed (String cause) {
                updateRecipe();
                tdialog.setFailed(cause);
            }
        };

        // dispatch the request
        boolean upgrade = _keepVariants.isVisible() && _keepVariants.isSelected();
        _info.craftService.craftRecipe(_recipeId, itemIds, upgrade, rl);
    }

    /**
     * Update the display for the current recipe.
     */
    protected void updateRecipe ()
    {
        // if doing nothing, we're done
        if (_recipe == null) {
            setVisible(false);
            return;
        }

        PlayerObject plobj = _ctx.getPlayerObject();
        RecipePropertyConfig.RecipeProps props = _recipe.getProps(_ctx.getConfigManager());

        // crowns
        _crowns.setText(Integer.toString(props.crowns));

        // crystal energy
        _crystal.setText(Integer.toString(props.energy));

        // Energy is evaluated at the current server time rather than the client clock.
        boolean energy = (props.energy <= plobj.getEnergy(
            _ctx.getClient().toServerTime(System.currentTimeMillis())));
        boolean crowns = (props.crowns <= plobj.crowns);

        // enable or disable
        _crowns.setEnabled(crowns);
        _crystal.setEnabled(energy);

        boolean allReady = energy && crowns;

        // various ingredients; these may be adding already existing lists to this one, so clear
        // out the current options (so we'll rebuild from scratch)
        _materials.removeAll();
        _specials.removeAll();
        _slots.clear();

        ConfigManager cfgmgr = _ctx.getConfigManager();
        // Recomputes which held items are assigned to each ingredient; special slots and isUnique
        // work from this map.
        _holding = CraftUtil.getIngredients(plobj, _recipe, cfgmgr, true);

        // look for each reagent
        for (IngredientConfig ingredient :
            IngredientConfig.PRIORITY_ORDERING.sortedCopy(Arrays.asList(_recipe.ingredients))) {
            // only items for now
            if (!(ingredient instanceof IngredientConfig.Item)) {
                continue;
            }

            ConfigReference<ItemConfig> item = ((IngredientConfig.Item)ingredient).item;
            ItemConfig config = cfgmgr.getConfig(ItemConfig.class, item);
            ItemConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            if (original == null) {
                continue;
            }

            String name = ingredient.getName(_ctx);
            // An ingredient needing at most one non-craft item gets a drop slot; an item is
            // preselected only when exactly one candidate is held.
            if (ingredient.count <= 1 && !original.isCraft()) {
                // this is a special slot; determine if we have any
                long itemId = -1;
                List<Long> itemIds = _holding.get(ingredient);
                if(itemIds.size() == 1) {
                    itemId = itemIds.get(0);
                }

                // add the interface panel
                UserInterface specialEntry = new UserInterface(_ctx,
                    "ui/recipes/parts/special/interface.dat",
                    "Name", name,
                    "Ready", itemId > -1);
                replaceName(specialEntry, item, original, name, "material_name");

                // insert an item slot
                Component oslot = specialEntry.getComponent("icon_recolor");
                SpecialSlot nslot = new SpecialSlot(_ctx, ingredient, itemId);
                _slots.add(nslot);
                oslot.getParent().add(nslot, new Point(0, 0));
                oslot.getParent().remove(oslot);

                _specials.add(specialEntry);
                allReady = allReady && (itemId > -1);
                // The shared checkbox is re-added after each special entry, so it ends up after
                // the last one.
                _specials.add(_keepVariants);

            } else {
                int have = 0;
                // Counts are summed over stacks, e.g. stacks of 3 and 4 give have = 7 against the
                // needed count.
                for(Long itemId : _holding.get(ingredient)) {
                    Item itm = plobj.items.get(itemId);
                    have += itm.getCount();
                }
                UserInterface materialEntry = new UserInterface(_ctx,
                    "ui/recipes/parts/material/interface.dat",
                    "Name", name,
                    "Amount Have", Integer.toString(have),
                    "Amount Needed", Integer.toString(ingredient.count),
                    "Ready", (have >= ingredient.count));
                replaceName(materialEntry, item, original, name, "material_name");
                IconUtil.replaceComponentWithIcon(_ctx, materialEntry.getComponent("icon_recolor"),
                    original.createIcon(_ctx, MATERIAL_SIZE));
                _materials.add(materialEntry);
                allReady = allReady && (have >= ingredient.count);
            }
        }

        // enable or disable the confirm button
        _transmute.setEnabled(allReady);

        // make visible and lay out the interface
        setVisible(true);
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        PlayerObject plobj = _ctx.getPlayerObject();
        plobj.removeListener(this);
    }

    protected void replaceName (UserInterface ui, final ConfigReference<ItemConfig> item,
        final ItemConfig.Original original, String name, String cname)
    {
        // create a label
        Label materialName = new Label(_ctx, name) {
            // Shows the item tooltip almost at once, built from the item config rather than the
            // label text.
            public float getTooltipTimeout () {
                return 0.1f;
            }
            public String getTooltipWindowStyle () {
                return "Default/Window";
            }
            protected Component createTooltipComponent (String tiptext) {
                return original.createTooltipComponent(IngredientsPanel.this._ctx, item, null);
            }
        };
        // The new label copies style and size from the template label it replaces.
        Label olabel = (Label)ui.getComponent(cname);
        materialName.setStyleConfigs(olabel.getStyleConfigs());
        materialName.setPreferredSize(olabel.getPreferredSize(-1, -1));
        materialName.setHoverable(true);
        materialName.setTooltipText(name);

        // add it to the interface, scoot over
        olabel.getParent().replace(olabel, materialName);

    }

    protected class SpecialSlot extends ItemSlot
    {
        public SpecialSlot (ProjectXContext ctx, IngredientConfig ingredient, long itemId)
        {
            super(ctx, false);

            // drop behavior; no drag from here
            setDropEnabled(true);
            setDragEnabled(false);

            // set our ingredient
            _ingredient = ingredient;
            _itemId = itemId;
            updateItem();
        }

        /**
         * Resolves the slot's item id against the player's items and refreshes the keep-variants
         * box; it is only shown for a CHOICE-upgrade level ingredient whose held item has
         * variants.
         */
        public void updateItem ()
        {
            // get and apply the item
            final PlayerObject plobj = _ctx.getPlayerObject();
            Item item = plobj.items.get(_itemId);
            setItem(item);

            // update our variants checkbox; one thing at a time...
            // only show the button when it has >1 variant
            if(IngredientsPanel.this._info != null) {
                _keepVariants.setVisible(
                        _ingredient instanceof IngredientConfig.LevelItem &&
                        ((IngredientConfig.LevelItem) _ingredient).upgrade
                                == IngredientConfig.UpgradeType.CHOICE &&
                        (item instanceof LevelItem) &&
                        ((LevelItem) item).hasVariants());
            }
        }

        public boolean maybeSetItem (Item item)
        {
            return dropItem(item);
        }

        @Override // from ItemSlot
        protected void itemPressed ()
        {
            // pressing a special slot does nothing
        }

        @Override // from ItemSlot
        protected boolean dropItem (Item item)
        {
            // if it's valid for this ingredient and not already used, use it
            if(_ingredient.validItem(_ctx.getConfigManager(), item) && isUnique(item.getItemId())) {
                _itemId = item.getItemId();
                // Overwrites the first held id for this ingredient so the crafting request uses
                // the dropped item.
                _holding.get(_ingredient).set(0, _itemId);
                updateItem();
                return true;
            }
            return false;
        }

        protected boolean isUnique (long itemId)
        {
            for (List<Long> itemIds : _holding.values()) {
                if (itemIds.contains(itemId)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * -1 means no item assigned.
         */
        protected long _itemId = -1;
        protected IngredientConfig _ingredient;
    }

    /** Used to collect our slots for later clearing and such. */
    protected List<SpecialSlot> _slots = Lists.newArrayList();

    /** The application context. */
    protected ProjectXContext _ctx;

    /** Contains translatable messages. */
    protected MessageBundle _msgs;

    /** Our info register for operating on the crafting table. */
    protected CrafterDialogInfo _info;

    /** A reference to our current recipe, if we have one (for crafting). */
    protected long _recipeId;

    /** A reference to our current recipe, if we have one (drives _holding). */
    protected RecipeConfig.Original _recipe;

    /** Potential costs. */
    protected Label _crowns, _crystal;

    /** Placeholders for reagent interfaces. */
    protected Container _materials, _specials;

    /** Checkbox for keeping variants on upgrade. */
    protected CheckBox _keepVariants;

    /** The confirm button. */
    protected Button _transmute;

    /** Item size for crafting materials. */
    protected static final int MATERIAL_SIZE = 20;

    /** Maps each ingredient to the ids of the items held for it. */
    protected Map<IngredientConfig, List<Long>> _holding;
}
