package com.garrotia.projectx.item.client;

import com.google.common.collect.Maps;
import com.garrotia.config.ConfigReference;
import com.garrotia.miso.client.ResolutionView;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.config.StyleConfig;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.q;
import com.garrotia.projectx.client.PreviewPanel;
import com.garrotia.projectx.client.ClientPanel.ItemListEntry;
import com.garrotia.projectx.client.ClientPanel.ItemSource;
import com.garrotia.projectx.client.ClientPanel.PanelConfig;
import com.garrotia.projectx.client.ui.DetailPanel;
import com.garrotia.projectx.client.ui.ItemPanelTooltip;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.equip.ConfigManagerSource;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Base class for panels that list items.
 */
public abstract class ItemPanel extends PreviewPanel
    implements ProjectXCodes, ItemCodes
{
    /**
     * Creates an item name/icon pill and its tooltip for config/count, where count must
     * be > 1 to display.
     */
    public static ay createItemPill (
        ProjectXContext ctx, final ConfigReference<ItemConfig> ref, int qty)
    {
        // The config is resolved from the reference, and a fresh item is built from it so the pill
        // shows that item's lock, variant and damage state.
        final ItemConfig.Original orig = Item.resolveOriginal(ctx.getConfigManager(), ref);
        ay pill = createItemPill(ctx, orig.getName(ctx, ref), orig, ref,
                orig.createItem((ConfigManagerSource) ctx, ref));
        // This pill is for display only, so its entryselect component is disabled.
        pill.setEnabled("entryselect", false);
        // With a quantity of 1 or less, the count label keeps whatever the item's own count text
        // set.
        if (qty > 1) {
            pill.setText("itemcount", String.valueOf(qty));
        }
        return pill;
    }

    /**
     * Creates an item name/icon pill and its tooltip.
     */
    public static ay createItemPill (
        ProjectXContext ctx, String name, ItemConfig.Original orig,
        ConfigReference<ItemConfig> ref, final Item item)
    {
        // Accessory mode and compare are both false here, so the style mirroring in the full
        // overload always runs.
        return createItemPill(ctx, name, orig, ref, item, false, false, false);
    }

    /**
     * Creates an item name/icon pill and its tooltip.
     */
    public static ay createItemPill (
        final ProjectXContext ctx, String name, ItemConfig.Original orig,
        final ConfigReference<ItemConfig> ref, final Item item, boolean accessoryMode,
        boolean compare, boolean equippableItemsOnly)
    {
        // showButtonMode is "True" only for a non-null item that reports itself equipped; a null
        // item gives "False".
        return createItemPill(ctx, name, orig, ref, item, accessoryMode,
            compare, item != null && ctx.getPlayerObject().isEquipped(item) ? "True" : "False");
    }        

    /**
     * Creates an item name/icon pill and its tooltip.
     */
    public static ay createItemPill (
            final ProjectXContext ctx, String name, ItemConfig.Original orig,
            final ConfigReference<ItemConfig> ref, final Item item, boolean accessoryMode,
            boolean compare, String showButtonMode)
        {
        // Both damage slots stay "Default" unless a colour mode or a Level config supplies a
        // non-normal damage type.
        String dmgType0 = "Default";
        String dmgType1 = "Default";
        // A rarity of -1 turns the rank display off through "Rank Visible".
        int rank = orig.rarity;
        // -1 is kept unless the item is a LevelItem with a positive variant count or a config that
        // can hold variants.
        int variants = -1;
        boolean accessories = false;
        // A null item counts as equippable; only a non-null item that reports itself not
        // equippable gives 0.
        int showEquip = item != null && !item.isEquippable(ctx) ? 0 : 1;
        int showLock = item != null && item.isLocked() ? 1 : 0;
        // When unlocked, a LevelItem shows "False" but any other item, including null, shows
        // "Hidden".
        String showLockText = item instanceof LevelItem ?
            (showLock != 0 ? "True" : "False") : (showLock != 0 ? "True" : "Hidden");
        if (item instanceof LevelItem) {
            int v = item.getVariantCount();
            
            // A LevelItem whose config can hold variants shows "0" even with no variants.
            if (v > 0 || orig.getGroup().canHoldVariants()) {
                variants = v;
            }
            accessories = !((LevelItem)item).getAccessories().isEmpty();
        }
        
        // These two modes paint both damage slots one colour and skip the damage-type lookup.
        // "Equipped" still maps them to "False".
        if ("False - Green".equals(showButtonMode)) {
            dmgType0 = "Green";
            dmgType1 = "Green";
        }
        else if ("False - Red".equals(showButtonMode)) {
            dmgType0 = "Red";
            dmgType1 = "Red";
        }
        else if (orig instanceof ItemConfig.Level) {
            // use the first two damage types that aren't normal
            LevelItem i = (LevelItem) item;
            
            // With no item, a temporary one is built from the reference so damage types can still
            // be read. With both null, the slots stay "Default".
            if (i == null && ref != null) {
                i = (LevelItem) orig.createItem((ConfigManagerSource) ctx, ref);
            }
            
            if (i != null) {
                List types = ((ItemConfig.Level) orig).getDamageTypes(ctx, i);                
                int dmgIdx = 0;
                int maxNumTypes = 2;
                
                // NORMAL entries are skipped and scanning stops after two others. For [NORMAL, X,
                // NORMAL, Y, Z] the slots get X and Y, and Z is never read. With only one
                // non-normal type, the secondary slot stays "Default".
                for (int t = 0, numTypes = types.size();
                    dmgIdx < maxNumTypes && t < numTypes; t++) {
                    DamageSummary.DamageType type = (DamageSummary.DamageType) types.get(t);
                    
                    if (type != DamageSummary.DamageType.NORMAL) {
                        switch (dmgIdx) {
                            case 0: dmgType0 = type.name(); break;
                            case 1: dmgType1 = type.name(); break;
                            
                            // This branch is never reached because the loop stops once dmgIdx
                            // reaches 2.
                            default:
                                // Do nothing.
                        }
                        
                        ++dmgIdx;
                    }
                }
            }
        }

        // The arguments after the path are name/value pairs in order.
        final ay pill = new ay(
            ctx, "ui/hud_v2/parts/interface_itempill.dat",
            "Name", name,
            "Damage", dmgType0,
            "Damage (Secondary)", dmgType1,
            "Rank Visible", Boolean.valueOf(rank != -1),
            "Rank Mode", "Star",
            "Rank", String.valueOf(rank),
            "Variants", String.valueOf(variants),
            "Accessory", Boolean.valueOf(accessories),
            "Locked", showLockText,
            "Equipped", "True".equals(showButtonMode) ? "True" : "False",
            "Equippable", showEquip != 0 ? "True" : "False"
        );
        
        // This overwrites the count label; the quantity overload may overwrite it again
        // afterwards.
        if (item != null) {
            pill.setText("itemcount", item.getCountLabel(ctx));
        }
        
        ResolutionView.a_2.a(
            ctx, pill.getComponent("icon_recolor"),
            orig.createIcon(ctx, 40)
        );

        final CheckBox entry = (CheckBox)pill.getComponent("entryselect");
        // The tooltip sits on the selectable part of the pill and is positioned from the
        // tip_anchor component.
        entry.setTooltip(createItemTooltip(ctx, orig, ref, item,
            pill.getComponent("tip_anchor"), compare));
        
        // copy the first styles over the later ones
        if (!accessoryMode) {
            // Accessory mode keeps the entry's own later styles.
            mirrorStyleConfigs(entry);
        }
        
        return pill;
    }

    /**
     * Copies styles 0, 1 and 2 of the target into slots 4, 5 and 7.
     */
    public static void mirrorStyleConfigs (ToggleButton target) {
        // The array needs at least 8 slots. Slots 3 and 6 are left as they are, and the same
        // StyleConfig objects end up shared between slots.
        StyleConfig[] uiStyles = target.getStyleConfigs();
        // Changes go to a cloned array, and the target only sees them through setStyleConfigs.
        StyleConfig[] styles = uiStyles.clone();
        
        styles[4] = styles[0];
        styles[5] = styles[1];
        styles[7] = styles[2];
        
        target.setStyleConfigs(styles);
    }
    
    /**
     * Creates the tooltip for an item.
     */
    public static ItemPanelTooltip createItemTooltip (
        final ProjectXContext ctx, final ItemConfig.Original orig,
        final ConfigReference<ItemConfig> ref, final Item item,
        q parent, final boolean compare)
    {
        return new ItemPanelTooltip(ctx, parent) {
            @Override
            protected final q createContent () {
                // Content is built when the tooltip asks for it, not when the pill is created.
                final LevelItem equippedItem = ItemRules.getLevelItem(ctx, item);
                
                if (equippedItem == null) {
                    return (q)orig.createTooltipComponent(ctx, ref, item);
                }
                
                // When a non-null result comes back, these casts require orig to be a Level config
                // and item a LevelItem.
                final ItemConfig.Level itemOrig = (ItemConfig.Level) orig;
                final LevelItem item2 = (LevelItem) item;
                
                return (q)itemOrig.createComparisonTooltip(ctx, item2, equippedItem, compare);
            }
        };
    }

    /**
     * Creates the item panel.
     */
    public ItemPanel (ProjectXContext ctx, PanelConfig config)
    {
        super(ctx, config);
        _detailPanel = new DetailPanel(_ctx);
    }

    /**
     * Selects the specified group.
     */
    public void selectGroup (Group group)
    {
        // Groups that were never displayed have no panel and are ignored.
        ItemListEntry<ItemEntry> panel = groupPanels.get(group);
        if (panel != null) {
            expandGroup(panel);
        }
    }

    /**
     * Scrolls to the specified item.
     */
    public final void refreshItem (Item item)
    {
        // item must be non-null.
        long id = item.getItemId();
        
        BroadcastChannels.refresh();
        // This opens the item's group if it is closed and scrolls to the item.
        showSuccess(id);
    }

    /**
     * Clears the selection.
     */
    public final void clearSelection ()
    {
        _detailPanel.hide();
        // Only the focus is cleared; any pending scroll id is left as it is.
        _focusId = null;
    }

    /**
     * Selects an item if we have it.
     */
    public final void selectItem (long itemId)
    {
        clearSelection();
        // The focus must be set before showSuccess. Entries created while the group refreshes then
        // apply it themselves in createComponent2.
        _focusId = itemId;
        // With no pending scroll, applyFocus keeps the focus, so an entry built later still picks
        // it up.
        _scrollId = null;
        showSuccess(itemId);
        
        ItemEntry entry = entriesById.get(itemId);
        
        if (entry != null) {
            ((ItemEntry)entry).applyFocus();
        }
    }

    /**
     * Returns the group entry that contains the specified item.
     */
    protected abstract ItemListEntry<ItemEntry> getItemGroup (long itemId);

    /**
     * Selects a button with the provided item id.
     */
    public final void selectButtonById (long id)
    {
        // The id is boxed so equals can match the Long stored as the button's "id" property.
        Long idProp = id; 
        
        // The first button with a matching id wins; if none matches, the selection is left
        // unchanged.
        for (int ii = 0, nn = _showMenu.getButtonCount(); ii < nn; ii++) {
            ToggleButton b = _showMenu.getButton(ii);
            
            if (idProp.equals(b.getProperty("id"))) {
                _showMenu.setSelectedIndex(ii);
                return;
            }
        }
    }

    // from ClientPanel
    @Override
    protected String getMessageBundleName ()
    {
        return "item";
    }

    // from ClientPanel
    @Override
    protected void prepareGroup ()
    {
        entriesById.clear();
    }
    
    // from ClientPanel
    @Override
    protected final void onGroupsChanged ()
    {
        ToggleButton selection = _showMenu.getSelected();
        // The selected button's "id" property must be a Long. A cleared selection passes null on.
        ItemEntry entry = selection == null ? null : entriesById.get((Long) selection.getProperty("id"));
        onEntrySelected(entry);
    }

    /**
     * Handles an entry being selected.
     */
    protected void onEntrySelected (ItemEntry entry)
    {
        // Nothing by default.
    }

    /**
     * Opens the group holding the item and scrolls to it.
     */
    private void showSuccess (long itemId)
    {
        ItemListEntry<ItemEntry> group = getItemGroup(itemId);
        
        if (group != null) {
            // A closed group is opened and refreshed first so that the item is in the list before
            // snapping to it.
            if (!group.open) {
                group.open = true;
                refreshGroup(group);
            }
            _list.snapToValue(group.items.get(itemId));
        }
    }

    /**
     * Returns a transfer handler for the specified entry.
     */
    protected ItemTransferHandler createTransferHandler (ItemEntry entry)
    {
        return null;
    }

    // from ClientPanel
    @Override
    protected void buildGroups (List<ItemListEntry<? extends ItemSource>> panels)
    {
        // EnumSet iterates in declaration order, so panels appear in enum order.
        for (Group group : EnumSet.allOf(Group.class)) {
            if (group.isDisplayed()) {
                panels.add(createGroupPanel(group));
            }
        }
    }

    /**
     * Creates a group item list panel.
     */
    protected ItemListEntry<? extends ItemSource> createGroupPanel (Group group)
    {
        GroupPanel panel = new GroupPanel();
        initGroupPanel(panel, group);
        // Registering the panel here is what lets selectGroup find it later.
        groupPanels.put(group, panel);
        return panel;
    }

    /**
     * Initializes a group panel for the given group.
     */
    protected final void initGroupPanel (ItemListEntry panel, Group group)
    {
        panel.name = group.toString();
        panel.icon = group.getIcon();
        panel.open = isGroupVisible(panel);
        panel.hasNew = !group.showWhenEmpty();
    }
    
    /**
     * Returns the flag passed along when creating entry tooltips.
     */
    protected boolean isDetailHidden () {
        return false;
    }
    
    /**
     * Creates the view for the specified item.
     */
    public ay createEntryView (ItemEntry entry)
    {
        // isDetailHidden is passed as the compare flag.
        return createItemPill(_ctx, entry.getName(), entry.getOriginal(),
            entry.getReference(), entry.getItem(), isAccessoryMode(), isDetailHidden(), false);
    }

    /**
     * Allows derived classes to do work when the entry component is created.
     */
    protected void onEntryCreated (ItemEntry entry, ay view)
    {
        // nothing by default
    }

    /**
     * Returns true if we're in accessory selection mode.
     */
    protected abstract boolean isAccessoryMode ();

    /** Extracted so it can be called from ItemEntry. */
    protected final boolean removeEntry (Long id)
    {
        // Only the first button with a matching id is removed. The result tells the caller whether
        // the selection should be restored; it is false when nothing matched.
        Long idProp = id;
        int count = _showMenu.getButtonCount();

        for (int ii = 0; ii < count; ii++) {
            ToggleButton child = _showMenu.getButton(ii);
            
            if (idProp.equals(child.getProperty("id"))) {
                _showMenu.remove(child);
                return child.isSelected();
            }
        }
        
        return false;
    }

    /** Returns true if the specified item is focused. Extracted so it can be called from
     * ItemEntry. */
    protected final boolean isFocused (long itemId)
    {
        return (_focusId != null && _focusId.longValue() == itemId);
    }
    
    /**
     * A group item list entry.
     */
    public final class GroupPanel extends ItemListEntry<ItemEntry>
    {
        protected GroupPanel ()
        {
        }

        // documentation inherited
        @Override
        public final void prepareGroup ()
        {
            // if the group isn't expanded, we need to remove its items from the entries map
            if (!open) {
                // Each key is removed from entriesById, but only Long keys are also removed from
                // the popup.
                for (Object entry : items.keySet()) {
                    entriesById.remove(entry);

                    if (entry instanceof Long) {
                        ItemPanel.this.removeEntry((Long)entry);
                    }
                }
            }
        }
    }

    /**
     * An entry for a single item in the list.
     */
    public abstract class ItemEntry implements ItemSource
    {
        /**
         * Returns the config reference for the item.
         */
        public abstract ConfigReference<ItemConfig> getReference ();

        /**
         * Returns the item configuration.
         */
        public abstract ItemConfig.Original getOriginal ();

        /**
         * Returns the item name.
         */
        public String getName ()
        {
            return getOriginal().getName(_ctx, getReference());
        }

        /**
         * Returns the item, if there is one.
         */
        public Item getItem ()
        {
            return null;
        }

        // from ItemSource
        public ay createComponent2 ()
        {
            // onEntryCreated runs before the entry is registered or added to the popup.
            _view = createEntryView(this);
            onEntryCreated(this, _view);
            
            // replace any old entry with this id
            boolean selected = false;

            // put returns the previous entry for this id. Its button is removed, and whether it
            // was selected is carried over to the new one.
            if (entriesById.put(getId(), this) != null) {
                selected = ItemPanel.this.removeEntry(Long.valueOf(getId()));
            }

            // add this entry to the popup, selecting it if it was selected before
            CheckBox entry = (CheckBox)_view.getComponent("entryselect");
            entry.setTransferHandler(createTransferHandler(this));
            // The "id" property is what selection lookups and removeEntry match against.
            entry.setProperty("id", Long.valueOf(getId()));
            _showMenu.add(entry);
            
            if (selected) {
                _showMenu.setSelected(entry);
            }
            
            // This fires whether the selection was restored here or made by the popup when the
            // button was added.
            if (_showMenu.getSelected() == entry) {
                onGroupsChanged();
            }
            
            _view.setProperty("id", Long.valueOf(getId()));
            
            if (isFocused(getId())) { 
                // This re-applies a focus set by selectItem before the component existed.
                applyFocus();
            }

            return _view;
        }

        /**
         * Applies the focus to this entry.
         */
        public final void applyFocus ()
        {
            // Without a view nothing happens, and the focus is kept for when the component is
            // created.
            if (_view != null) {
                _detailPanel.showDetails(_view);

                // scroll to the pending scroll component, if any
                if (_scrollId != null) {
                    _detailPanel.scrollTo(_scrollId);
                    // A pending scroll is used once, and the focus is cleared with it so a rebuilt
                    // component does not apply it again.
                    _scrollId = null;
                    _focusId = null;
                }
            }
        }

        // from ItemSource
        public int getHeight ()
        {
            // Every entry has a fixed height of 44.
            return 44;
        }

        // from ItemSource
        public int compareWith (ItemSource other)
        {
            // other must be an ItemEntry.
            return entryComparator.compare(this, (ItemEntry)other);
        }

        /**
         * Returns the item id.
         */
        public abstract long getId ();

        // from Comparable
        public int compareTo (ItemSource other)
        {
            return compareWith((ItemSource)other);
        }

        /** The user interface representing this entry. */
        private ay _view;
    }

    /** A map of panels associated with each group. */
    protected Map<Group, ItemListEntry<ItemEntry>> groupPanels = Maps.newHashMap();

    /** A map of entries associated with each id. */
    protected Map<Long, ItemEntry> entriesById = Maps.newHashMap();

    /** The comparator that we use to sort items. */
    protected Comparator<ItemEntry> entryComparator = new ItemSortComparator(this);

    /** The id of the item that is currently focused. */
    protected Long _focusId;

    /** The pending component to scroll to. */
    protected Long _scrollId;

    /** The panel used to display details. */
    protected DetailPanel _detailPanel;
}
