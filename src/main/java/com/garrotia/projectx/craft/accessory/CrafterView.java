/*
 * Shows the ingredients, crown cost and confirm button for one recipe, and sends the craft
 * request. setRecipe stores the recipe and calls updateView, which rebuilds the ingredient slots
 * through setIngredients and createSlot. The item container's listener callbacks run updateView
 * again when items or equipment change. Confirming checks for accessories the result cannot keep
 * and asks before crafting if some would be lost; craft then opens a progress dialog and calls the
 * craft service. Offered items are remembered per recipe id, so they sort first when that recipe
 * is shown again.
 */
package com.garrotia.projectx.craft.accessory;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.F;
import com.garrotia.presents.dobj.ElementUpdateListener;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.client.ui.DetailPanel;
import com.garrotia.projectx.craft.CraftLog;
import com.garrotia.projectx.craft.config.IngredientConfig;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.craft.config.RecipePropertyConfig;
import com.garrotia.projectx.craft.data.CrafterDialogInfo;
import com.garrotia.projectx.exchange.client.MiniBuyItemPanel;
import com.garrotia.projectx.item.client.InventoryItemPanel.ItemCallback;
import com.garrotia.projectx.item.config.AccessoryConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemContainer;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.equip.ItemUtils;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ConfigFunctions;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Manages the views and user interaction for the crafting dialog.
 */
public class CrafterView extends MaterialsPanel
    implements ActionListener, ElementUpdateListener, SetListener<Item>
{
    public CrafterView (ProjectXContext ctx)
    {
        // Without crafter info the confirm button stays hidden, so this view can display recipes
        // but not craft them.
        this(ctx, null, null);
    }

    /**
     * @param crafterInfo may be null, in which case the confirm button is hidden.
     */
    public CrafterView (ProjectXContext ctx, CrafterDialogInfo crafterInfo, ItemCallback callback)
    {
        this(ctx, "ui/recipes/interface_ingredients.dat", crafterInfo, callback);
    }

    private CrafterView (ProjectXContext ctx, String layout, CrafterDialogInfo crafterInfo,
            ItemCallback callback)
    {
        super(ctx, layout);

        _crafterInfo = crafterInfo;
        _craftListener = callback;

        _titleLabel = (Label) getComponent("titlebar_itemname");

        _crowns = (Label) getComponent("cost_crowns");

        _keepVariantsCheck = (CheckBox) getComponent("keep_variants");
        _keepVariantsCheck.setVisible(false);

        _resultBound = getComponent("result_bound");
        _resultBound.setVisible(false);

        _unequipLabel = getComponent("unequip_label");
        setVisibleIfPresent(_unequipLabel, false);

        _confirmButton = (e_2) getComponent("confirm");
        // The button starts disabled; updateView enables it only when every ingredient and the
        // crown cost are met.
        _confirmButton.setVisible(crafterInfo != null);
        _confirmButton.setEnabled(false);
        if (crafterInfo != null) {
            // The listener is registered only when crafting is possible, because actionPerformed
            // and craft both rely on _crafterInfo.
            _confirmButton.addListener$2eebd3b8(this);
        }

        // Subscribes to the container so that item and equipment changes refresh the view;
        // wasRemoved unsubscribes.
        if (getItemContainer() != null) {
            getItemContainer().addListener(this);
        }

        // add the widget which allows purchasing required items
        _buyItemWidget = new MiniBuyItemPanel(ctx);
        replace("buy_item_widget", _buyItemWidget);
    }

    /**
     * Sets the recipe shown by this view.
     */
    public final void setRecipe (long recipeId, RecipeConfig.Original recipe)
    {
        _recipeId = recipeId;
        _recipe = recipe;
        updateView();

        // A confirmation left over from the previous recipe is closed.
        if (_popup != null) {
            _popup.hide();
        }
    }

    @Override
    public final boolean offerItem (final Item base)
    {
        boolean ok;
        // Records the item only when the superclass accepts it; getItemComparator then sorts it
        // first for this recipe.
        if ((ok = super.offerItem(base))) {
            _selectedItemIds.put(_recipeId, base.getItemId());
        }

        return ok;
    }

    public final void entryAdded (EntryAddedEvent<Item> event)
    {
        // Only changes to the items set matter; other set events on the container are ignored.
        if (event.getName().equals("items")) {
            updateView();
        }
    }

    public final void entryRemoved (EntryRemovedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            updateView();
        }
    }

    public final void entryUpdated (EntryUpdatedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            updateView();
        }
    }

    public final void elementUpdated (ElementUpdatedEvent event)
    {
        if (event.getName().equals("equipment")) {
            updateView();
        }
    }

    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _confirmButton) {
            // Kept so that the anonymous ConfirmDialog below calls craft on this view rather than
            // on the dialog.
            final CrafterView view = this;

            // warn them if they're going to be destructive
            List<String> accsRem = Lists.newArrayList();
            String warning = null;
            if (_popup != null) {
                _popup.hide();
            }
            // Only the first basic slot is checked. If it holds a LevelItem, each attached
            // accessory that cannot attach to the recipe's result item is named in the warning.
            if (!basicSlots.isEmpty()) {
                Item targetItem = basicSlots.get(0).getItem();
                if (targetItem instanceof LevelItem) {
                    ConfigManager cfgmgr = _ctx.getConfigManager();
                    LevelItem target = (LevelItem) targetItem;
                    MessageBundle msgs = _ctx.getMessageManager().dI("item");
                    for (ConfigReference<AccessoryConfig> accRef : target.getAccessories()) {
                        if (ItemUtils.canAttachAccessory(cfgmgr, _recipe.item, accRef)) {
                            continue;
                        }
                        AccessoryConfig.Original accConfig = AccessoryConfig.resolveOriginal(cfgmgr, accRef);
                        // Accessories whose config does not resolve are left out of the list.
                        if (accConfig != null) {
                            accsRem.add(msgs.get(accConfig.name));
                        }
                    }
                    if (!accsRem.isEmpty()) {
                        ItemConfig.Original recipeItem = Item.resolveConfig(cfgmgr, _recipe.item);
                        // The list key carries the count, so two lost accessories use m.list.2
                        // with both names as arguments.
                        warning = MessageBundle.compose("m.transmute_accessories",
                            MessageBundle.taint(recipeItem.getName(_ctx, _recipe.item)),
                            MessageBundle.tcompose("m.list." + accsRem.size(), accsRem.toArray()));
                    }
                }
            }

            // With no warning the craft starts at once; otherwise it starts only if the player
            // confirms.
            if (warning != null) {
                new ConfirmDialog(_ctx, "craft", warning, "m.cancel", "m.ok") {
                    @Override
                    protected final void onConfirm () {
                        view.craft();
                    }
                }.show();
            } else {
                view.craft();
            }
        }
    }

    public final void showConfirmation ()
    {
        // The panel is created on first use and then reused; setRecipe and the confirm action hide
        // it.
        if (_popup == null) {
            _popup = new DetailPanel(_ctx);
        }
        _popup.showAt(_confirmButton);
    }

    @Override
    protected final Comparator<Item> getItemComparator ()
    {
        Comparator<Item> baseComp = super.getItemComparator();

        // With no item offered yet for this recipe, the superclass order is used unchanged.
        final Long result = _selectedItemIds.get(_recipeId);
        if (result == null) {
            return baseComp;
        }

        // sort the previously offered item at the very beginning of the list
        final long itemId = result;
        // Puts the remembered item before every other item and leaves all other pairs tied, so
        // compound falls back to the base comparator for them. For a remembered id of 42,
        // compare(42, x) is -1 and compare(x, 42) is 1.
        Ordering<Item> itemOrdering = new Ordering<Item>() {
            public int compare (Item left, Item right) {
                if (left.getItemId() == itemId) {
                    return -1;
                } else if (right.getItemId() == itemId) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };

        return itemOrdering.compound(baseComp);
    }

    protected final void craft ()
    {
        // The progress dialog is shown before the ingredient check, so a failure is reported
        // inside it.
        final CraftProgressDialog progress =
            new CraftProgressDialog(_ctx, getItemContainer(), _craftListener);
        progress.setSummary(basicSlots.isEmpty() ?
                "m.summary" :
                    MessageBundle.tcompose("m.summary_upgrade", basicSlots.get(0).getItem().getDisplayName(_ctx)));
        _ctx.getRoot().addWindow(progress, true);

        final long[] ingredientIds;
        // A null id array means the offered items do not satisfy the recipe; the request is not
        // sent and the progress dialog shows an internal error.
        if ((ingredientIds = getIngredientItemIds()) == null) {
            CraftLog.log.warning("Ingredients don't satisfy recipe for crafting.",
                "holding", ownedItemsByIngredient, "recipe", _recipe);
            progress.setFailure("m.internal_error");
            return;
        }

        // Both callbacks refresh the view before updating the progress dialog: the first passes
        // the result as the new item id, and the second shows the cause as a failure.
        F resultListener = new F() {
            public void aN (Object result) {
                updateView();
                progress.setItemId((Long) result);
            }
            public void aq (String cause) {
                updateView();
                progress.setFailure(cause);
            }
        };

        // A hidden checkbox never counts as selected, so a selection left from an earlier recipe
        // is not sent.
        boolean keepVariants = _keepVariantsCheck.isVisible() && _keepVariantsCheck.isSelected();
        // Fixed recipe ids are positions in the crafter info's recipe array (see
        // RecipeListPanel.refreshList), hence the int cast; otherwise the id is the player's
        // recipe id.
        if (_crafterInfo.recipes == null) {
            _crafterInfo.craftService.craftRecipe(
                _recipeId, ingredientIds, keepVariants, resultListener);
        } else {
            _crafterInfo.craftService.craftFixedRecipe(
                (int) _recipeId, ingredientIds, keepVariants, resultListener);
        }
    }

    /**
     * Refreshes the view with the contents of the current recipe and optional container.
     */
    protected void updateView ()
    {
        // These widgets start hidden on every update; IngredientEntry.refresh is what shows them
        // again.
        _keepVariantsCheck.setVisible(false);
        _resultBound.setVisible(false);
        setVisibleIfPresent(_unequipLabel, false);

        if (_recipe == null) {
            // With no recipe the whole view is hidden and nothing else is updated.
            setVisible(false);
            return;
        }

        ItemContainer container = getItemContainer();

        // show the config values
        ConfigManager cfgmgr = _ctx.getConfigManager();
        RecipePropertyConfig.RecipeProps props = _recipe.getRecipeProps(cfgmgr);
        ItemConfig.Original item = _recipe.getItem(cfgmgr);
        _titleLabel.setText(item.getName(_ctx, _recipe.item).toUpperCase());

        _crowns.setText(PseudoPlayer.formatCrowns(props.crowns));
        // Crowns are compared with the container's count. A cost of 500 with 300 in hand disables
        // the label and, through confirmEnable, the confirm button.
        boolean hasCrowns = props.crowns <= container.getCount();
        _crowns.setEnabled(hasCrowns);

        // setIngredients returns whether every ingredient is met.
        boolean confirmEnable = setIngredients(_recipe.getIngredients(cfgmgr)) &&
            hasCrowns;

        // enable the unequip warning if appropriate
        for (ItemSlot slot : basicSlots) {
            // One ready basic slot is enough to show the unequip warning.
            if (slot.isReady()) {
                setVisibleIfPresent(_unequipLabel, true);
                break;
            }
        }
        // The unequip label may be absent from the layout, so it is added only when found.
        if (_unequipLabel != null) {
            specialList.add(_unequipLabel);
        }

        specialList.add(_keepVariantsCheck);
        specialList.add(_resultBound);

        _confirmButton.setEnabled(confirmEnable);
        setVisible(true);

        for (ay cw : Iterables.filter(
            getDescendants(), ay.class)) {
            cw.setVisible(cw.isVisible());
        }
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        if (getItemContainer() != null) {
            getItemContainer().removeListener(this);
        }
    }

    /** Sets the visibility of a widget that may be absent. */
    private static void setVisibleIfPresent (q w, boolean vis)
    {
        if (w != null) {
            w.setVisible(vis);
        }
    }

    @Override
    protected final ItemSlot createSlot(IngredientConfig ingredient, long refVar, boolean required)
    {
        // Factory hook from MaterialsPanel, so that slots can update the checkbox and the bound
        // marker in refresh.
        return new IngredientEntry(_ctx, ingredient, refVar, required);
    }

    public final class IngredientEntry extends ItemSlot {
        public IngredientEntry (
                ProjectXContext ctx, IngredientConfig ingredient, long refvar, boolean required) {
            super(ctx, ingredient, refvar, required);
        }

        @Override // from ItemSlot
        public final void refresh ()
        {
            super.refresh();

            // Only a view that can craft shows these. Keep-variants appears when the slot's item
            // has variants and its ingredient is a LevelItem ingredient with upgrade type CHOICE;
            // the bound marker appears when the item is locked.
            if (_crafterInfo != null) {
                _keepVariantsCheck.setVisible(item != null && item.hasVariants() &&
                    (ingredient instanceof IngredientConfig.LevelItem) &&
                    (((IngredientConfig.LevelItem) ingredient).upgrade ==
                        IngredientConfig.UpgradeType.CHOICE));
                _resultBound.setVisible(item != null && item.isLocked());
            }
        }
    }

    @Override
    public final boolean setIngredients (Iterable<IngredientConfig> icfgs)
    {
        boolean metAll = super.setIngredients(icfgs);

        // Skips the widget while it is still unassigned.
        if (_buyItemWidget != null) {
            // fill in the purchasable items
            _buyItemWidget.loadGoods(Iterables.filter(
                    // filter the unmetRefs down to those that are of recognized alchemy types
                    Iterables.transform(unmetRefs, ConfigFunctions.REFERENCE_NAME), Predicates.in(
                            _alchemyOrbPaths)));
        }

        return metAll;
    }

    protected CrafterDialogInfo _crafterInfo;
    /**
     * Maps a recipe id to the id of the item last accepted for it.
     */
    private Map<Long, Long> _selectedItemIds = Maps.newHashMap();

    private ItemCallback _craftListener;
    private long _recipeId;
    protected Label _titleLabel;
    protected Label _crowns;
    protected CheckBox _keepVariantsCheck;

    private MiniBuyItemPanel _buyItemWidget;
    protected q _resultBound;
    private q _unequipLabel;
    private e_2 _confirmButton;

    private RecipeConfig.Original _recipe;
    private DetailPanel _popup;

    /**
     * Reference names of the ingredients the buy widget may offer.
     */
    private ImmutableSet<String> _alchemyOrbPaths = ImmutableSet.of(
        "Rarity/Orb of Alchemy/Flawed",
        "Rarity/Orb of Alchemy/Simple",
        "Rarity/Orb of Alchemy/Advanced",
        "Rarity/Orb of Alchemy/Elite",
        "Rarity/Orb of Alchemy/Eternal");
}
