/*
 * Builds a recipe's ingredient rows and tracks which owned items fill each ingredient.
 * setIngredients sorts the ingredients by priority and matches the item container against them.
 * Quantity rows go to the basic list, group slots and single-item slots to the special list. The
 * map from ingredient to item ids is shared state: slots overwrite its first entry when they
 * accept an item, isUnassigned checks it so one item can't fill two ingredients, and
 * getIngredientItemIds reads it. setIngredients must run before offerItem, getIngredientItemIds or
 * any slot use, because they all rely on that map.
 */
package com.garrotia.projectx.craft.accessory;

import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.miso.client.ResolutionView;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.projectx.client.ui.ItemTooltip;
import com.garrotia.projectx.craft.config.IngredientConfig;
import com.garrotia.projectx.craft.data.CraftConstants;
import com.garrotia.projectx.craft.matching.IngredientMatcher;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.Theme;
import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.ItemContainer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MaterialsPanel extends UserInterface implements CraftConstants, ItemCodes
{
    public MaterialsPanel (ProjectXContext ctx, String type)
    {
        super(ctx, type);

        // Kept in this class's own field, which the inner slots and FindMaterialsListener read.
        _ctx = ctx;

        // stash our message bundle
        _msgs = ctx.getMessageManager().getBundle("craft");
        
        // Both containers are emptied and refilled on every setIngredients call.
        basicList = (Container)getComponent("list_basic");
        specialList = (Container)getComponent("list_special");

        _cfgmgr = _ctx.getConfigManager();
    }

    /**
     * Offer the specified item to this crafter; will return true if it could find a slot for it.
     */
    public boolean offerItem (Item item)
    {
        // Basic slots are tried before group slots, and the first to accept wins; accepting also
        // assigns the item, because offerItem goes through canDropItem.
        for (ItemSlot slot : basicSlots) {
            if (slot.offerItem(item)) {
                return true;
            }
        }

        for (GroupSlot slot : groupSlots) {
            if (slot.offerItem(item)) {
                return true;
            }
        }

        return false;
    }

    public boolean setIngredients (Iterable<IngredientConfig> ingredients)
    {
        // The copy is sorted first, so matching and row order both follow ingredient priority.
        this.ingredients = IngredientConfig.priorityOrdering(_cfgmgr).immutableSortedCopy(ingredients);
        
        // Each call rebuilds from scratch: unmet refs, both UI lists and both slot lists are
        // cleared before matching.
        unmetRefs.clear();
        boolean ready = true;
        basicList.removeAll();
        specialList.removeAll();
        basicSlots.clear();
        groupSlots.clear();

        // getItemComparator orders candidate items and can be overridden; the loop below reads
        // this map's list for every ingredient.
        ownedItemsByIngredient = IngredientMatcher.matchIngredientsOrdered(
            getItemContainer(), this.ingredients, _cfgmgr, getItemComparator());

        for (IngredientConfig ingredient : this.ingredients) {
            ItemConfig.Original item = null;
            ConfigReference<ItemConfig> ref = null;
            // Item ingredients whose config can't be resolved are skipped entirely: no row, and no
            // effect on the ready result.
            if (ingredient instanceof IngredientConfig.Item) {
                ref = ((IngredientConfig.Item)ingredient).item;
                item = Item.resolveOriginal(_cfgmgr, ref);

                if (item == null) {
                    continue;
                }
            }

            String name = ingredient.describe(_ctx);
            boolean materialReady = false;

            // Quantity rows cover counts above one, non-item ingredients and materials. Example:
            // needing 5 with matched stacks of 3 and 4 gives quantity 7 and ready, and the first
            // matched id is kept for a group slot.
            if (ingredient.count > 1 || item == null || item.isMaterial()) {
                int quantity = 0;
                long recipeItemId = 0;
                for (long id : ownedItemsByIngredient.get(ingredient)) {
                    quantity += ((Item)getItemContainer().getItems().get(id)).getQuantity();
                    if (recipeItemId == 0) {
                        recipeItemId = id;
                    }
                }
                materialReady = quantity >= ingredient.count;

                // The group row's icon is replaced by a GroupSlot that starts on the first matched
                // item, or id 0 if none matched.
                if (ingredient instanceof IngredientConfig.GroupBase) {
                    // create a special slot for this ingredient
                    UserInterface materialPanel =
                        new UserInterface(_ctx, "ui/recipes/parts/group/interface.dat",
                                          "Description", name, "Amount Have",
                                          Integer.toString(quantity), "Amount Needed",
                                          Integer.toString(ingredient.count),
                                          "Ready", quantity >= ingredient.count);
                    GroupSlot groupSlot = new GroupSlot(
                        _ctx, (IngredientConfig.GroupBase)ingredient, recipeItemId, materialPanel);
                    materialPanel.replace("icon_recolor", groupSlot);
                    groupSlots.add(groupSlot);

                    specialList.add(materialPanel);
                } else {
                    // Final copies for the anonymous tooltip below.
                    final ConfigReference<ItemConfig> tmpRef = ref;
                    final ItemConfig.Original tmpItem = item;
                    UserInterface panel =
                        new UserInterface(_ctx, "ui/recipes/parts/material/interface.dat",
                                          "Name", name, "Amount Have",
                                          Integer.toString(quantity), "Amount Needed",
                                          Integer.toString(ingredient.count),
                                          "Ready", quantity >= ingredient.count);
                    if (tmpItem != null) {
                        panel.getComponent("material_name").setTooltip(new ItemTooltip() {
                            @Override
                            public final Component createComponent$18dc39 (
                                    com.garrotia.openal.a.a_2 tooltipArg,
                                    String text) {
                                return tmpItem.createTooltipComponent(MaterialsPanel.this._ctx, tmpRef, null);
                            }
                        });
                    }

                    Component icon = panel.getComponent("icon_recolor");

                    // items without a config get a blank icon of the same size
                    ResolutionView.a_2.a(_ctx, icon, (tmpItem == null) ?
                        new com.garrotia.opengl.gui.c.a_2(20, 20) : tmpItem.createIcon(_ctx, 20));

                    // Themes are the item's tags mapped through Theme.TAG_TO_THEME, with tags that
                    // have no theme dropped; non-materials get an empty set.
                    Set themes = null;
                    if (item != null && item.isMaterial()) {
                         themes = Sets.newHashSet(
                             Iterables.filter(
                                 Iterables.transform(item.tags, Functions.forMap(Theme.TAG_TO_THEME, null)),
                                 Predicates.notNull()));
                    } else {
                         themes = ImmutableSet.of();
                    }

                    // With no themes there is nothing to look for, so the button is swapped for a
                    // spacer of the same preferred size to keep the row layout.
                    if (themes.isEmpty()) {
                        Component findMaterials = panel.getComponent("find_materials");

                        Spacer pad = new Spacer(_ctx);
                        pad.setPreferredSize(findMaterials.getPreferredSize(-1, -1));

                        findMaterials.getParent().replace(findMaterials, pad);
                    } else {
                        panel.addListener$77688d7e("find_materials", new FindMaterialsListener(this, name, item, themes));
                    }

                    basicList.add(panel);

                    // Only resolved item ingredients that fall short are recorded as unmet;
                    // non-item ingredients never are.
                    if (ref != null && quantity < ingredient.count) {
                        unmetRefs.add(ref);
                    }
                }
            } else {
                // A single matched id counts as ready only if it is positive. Otherwise, when the
                // container is the player, the first equipped item with the same ref is shown and
                // flagged as equipped, but materialReady stays false.
                long recipeItemId = 0;
                boolean equipped = false;
                List<Long> ids = ownedItemsByIngredient.get(ingredient);
                if (ids.size() == 1) {
                    recipeItemId = ids.get(0);
                    materialReady = recipeItemId > 0;
                } else {
                    ItemContainer items = getItemContainer();
                    if (items instanceof PlayerObject) {
                        for (Item playerItem : ((PlayerObject)items).getItemsAt(Location.EQUIPMENT)) {
                            if (ref.equals(playerItem.getConfigRef())) {
                                recipeItemId = playerItem.getItemId();
                                equipped = true;
                                break;
                            }
                        }
                    }
                }

                // put in the list of equipment items that matches this recipe
                UserInterface equipment = new UserInterface(
                        _ctx, "ui/recipes/parts/special/interface.dat",
                        "Name", name,
                        "Ready", materialReady);
                setMaterialName(equipment, ref, item, name, "material_name");
                Component icon = equipment.getComponent("icon_recolor");

                // createSlot lets subclasses supply their own slot type.
                ItemSlot itemSlot = createSlot(ingredient, recipeItemId, equipped);
                basicSlots.add(itemSlot);

                // The slot takes the icon's place in the same parent at point (0, 0), then the
                // placeholder icon is removed.
                icon.getParent().add(itemSlot, new com.garrotia.opengl.gui.util.Point(0, 0));
                icon.getParent().remove(icon);

                specialList.add(equipment);
            }

            // Ready only when every shown ingredient is ready; skipped ingredients don't count.
            ready = ready && materialReady;
        }

        // Section titles are hidden when their list ended up empty.
        setVisible("title_basic", basicList.getComponentCount() > 0);
        setVisible("title_special", specialList.getComponentCount() > 0);

        return ready;
    }

    public final long[] getIngredientItemIds ()
    {
        // Uses the field that getItemContainer filled during setIngredients.
        return IngredientMatcher.pickItemIds(this.itemContainer, ownedItemsByIngredient, ingredients);
    }

    protected Comparator<Item> getItemComparator ()
    {
        return IngredientMatcher.ITEM_ORDER;
    }

    /**
     * Hook for subclasses that need a different slot for single-item ingredients.
     */
    protected ItemSlot createSlot (IngredientConfig ingredient, long itemId, boolean equipped)
    {
        return new ItemSlot(_ctx, ingredient, itemId, equipped);
    }
    
    /**
     * The item tooltip is built from item and ref only when it is shown, alongside the plain
     * tooltip text.
     */
    protected final void setMaterialName (UserInterface panel, ConfigReference<ItemConfig> ref,
            ItemConfig.Original item, String name, String elementName)
    {
        Label nameLabel = (Label)panel.getComponent(elementName);
        nameLabel.setText(name);
        // set both the tooltip text and the item tooltip
        nameLabel.setTooltipText(name);
        nameLabel.setTooltip(new ItemTooltip() {
            @Override
            protected final Component createComponent$18dc39 (
                    com.garrotia.openal.a.a_2 tooltipArg, String text) {
                return item.createTooltipComponent(MaterialsPanel.this._ctx, ref, null);
            }
        });
    }

    protected ItemContainer getItemContainer ()
    {
        // Defaults lazily to the player object. Subclasses can return another container, in which
        // case the PlayerObject-only equipment checks are skipped.
        if (itemContainer == null) {
            itemContainer = _ctx.getPlayerObject();
        }
        return itemContainer;
    }

    /**
     * Returns true if the item is not being used in the recipe.
     */
    protected final boolean isUnassigned (long itemId)
    {
        // Scans every ingredient's list; an id found in any list is taken. Example: with {A: [7],
        // B: [9]}, id 9 gives false and id 12 gives true.
        for (List<Long> itemIds : ownedItemsByIngredient.values()) {
            if (itemIds.contains(itemId)) {
                return false;
            }
        }

        return true;
    }

    protected MessageBundle _msgs;
    protected ProjectXContext _ctx;
    protected Container basicList;
    protected Container specialList;
    protected ItemContainer itemContainer;
    /**
     * Rebuilt by setIngredients; slots overwrite index 0 of an ingredient's list when they accept
     * an item.
     */
    protected Map<IngredientConfig, List<Long>> ownedItemsByIngredient;

    /**
     * Refs of resolved items that were short at the last setIngredients call.
     */
    protected List<ConfigReference<ItemConfig>> unmetRefs = Lists.newArrayList();

    protected List<ItemSlot> basicSlots = Lists.newArrayList();
    private List<GroupSlot> groupSlots = Lists.newArrayList();

    private List<IngredientConfig> ingredients;

    private ConfigManager _cfgmgr;

    /**
     * Drop target for one single-item ingredient; it shows the container's item for the id it
     * holds, and clicking does nothing.
     */
    public class ItemSlot extends ItemRules
    {
        public ItemSlot (ProjectXContext ctx, IngredientConfig ingredient, long itemId,
                         boolean equipped)
        {
            super(ctx, false);
            setDropEnabled(true);
            setDragEnabled(false);

            this.ingredient = ingredient;
            this._itemId = itemId;
            // isReady reports this equipped flag, not the row's ready state.
            this.ready = equipped;

            refresh();
        }

        public void refresh ()
        {
            setItem((Item)getItemContainer().getItems().get(_itemId));
        }

        /**
         * Goes through the drop check, so an accepted offer also assigns the item.
         */
        public final boolean offerItem (Item item)
        {
            return canDropItem(item);
        }

        public final Item getItem ()
        {
            return item;
        }

        public final boolean isReady ()
        {
            return ready;
        }

        @Override // from ItemRules
        protected final void useItem (boolean inShop)
        {
            // do nothing, clicking on items does nothing
        }

        @Override // from ItemRules
        protected final boolean canDropItem (Item item)
        {
            ItemContainer items = getItemContainer();
            // Rejects items that don't match, that already fill some ingredient or that the player
            // has equipped. The slot's current item counts as assigned, so offering it again
            // fails.
            if (!ingredient.matchesItem(_ctx.getConfigManager(), item) ||
                !isUnassigned(item.getItemId()) ||
                (items instanceof PlayerObject && ((PlayerObject)items).isEquipped(item))) {
                return false;
            }

            // The new id replaces the first entry of the ingredient's list, so isUnassigned and
            // getIngredientItemIds see the change.
            _itemId = item.getItemId();
            ownedItemsByIngredient.get(ingredient).set(0, _itemId);
            refresh();

            return true;
        }

        protected IngredientConfig ingredient;
        private long _itemId = 0;
        private boolean ready = false;
    }

    /**
     * Drop target for a group ingredient, drawn inside the group row, whose name and count it
     * updates for the item it holds.
     */
    public final class GroupSlot extends ItemRules
    {
        public GroupSlot (ProjectXContext ctx, IngredientConfig.GroupBase group, long itemId,
                          UserInterface panel)
        {
            super(ctx, false);
            setDropEnabled(true);
            setDragEnabled(false);

            this.group = group;
            this._itemId = itemId;
            this.panel = panel;

            refresh();
        }

        public final boolean offerItem (Item item)
        {
            return canDropItem(item);
        }

        @Override // from ItemRules
        protected final void useItem (boolean inShop)
        {
            // do nothing, clicking on items does nothing
        }

        @Override // from ItemRules
        protected final boolean canDropItem (Item item)
        {
            ItemContainer items = getItemContainer();
            // Compared with ItemSlot, this adds a count rule: the item's count must reach the
            // group's count, so a group needing 5 rejects a stack of 3.
            if (!group.matchesItem(_ctx.getConfigManager(), item) ||
                group.count > item.getCount() ||
                !isUnassigned(item.getItemId()) ||
                (items instanceof PlayerObject && ((PlayerObject)items).isEquipped(item))) {
                return false;
            }

            _itemId = item.getItemId();
            ownedItemsByIngredient.get(group).set(0, _itemId);
            refresh();

            return true;
        }

        /**
         * Without an item or a resolvable config, the name is cleared and made non-hoverable.
         */
        private void refresh ()
        {
            Item item = (Item)getItemContainer().getItems().get(_itemId);
            setItem(item);

            ItemConfig.Original original = item == null ? null : item.getOriginal(_ctx.getConfigManager());
            if (original != null) {
                setMaterialName(panel, item.getConfigRef(), original, item.getDisplayName(_ctx), "material_name");
                // Overwrites the matched total shown at creation with this single item's count.
                panel.setText("amount_have", String.valueOf(item.getCount()));
            } else {
                panel.setText("material_name", "");
                panel.setHoverable("material_name", false);
            }
        }

        private UserInterface panel;
        private IngredientConfig.GroupBase group;
        private long _itemId = 0;
    }
}
