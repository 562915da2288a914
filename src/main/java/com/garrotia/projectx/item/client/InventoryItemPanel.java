package com.garrotia.projectx.item.client;

import com.google.common.collect.ImmutableList;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.ClientPanel.ItemListEntry;
import com.garrotia.projectx.client.ClientPanel.ItemSource;
import com.garrotia.projectx.client.ClientPanel.PanelConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemContainer;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * Base item panel that lists the items of an inventory and follows its changes.
 */
public abstract class InventoryItemPanel extends ItemPanel
    implements AttributeChangeListener, SetListener<Item>
{
    public interface ItemCallback
    {
        /**
         * Called with the chosen item.
         */
        void onItemChosen (Item item);
    }

    /**
     * Contains configuration data about what sorts of UI elements should appear in an {@link
     * InventoryItemPanel}
     */
    public static class ItemPanelInfo extends PanelConfig
    {
        /**
         * Leaves all PanelConfig settings at their defaults.
         */
        public ItemPanelInfo ()
        {
        }

        /**
         * Passes true together with the craft tag to PanelConfig.
         */
        public ItemPanelInfo (String craftTag)
        {
            super(true, craftTag);
        }

        /**
         * Returns the message key that should be translated to obtain the panel's title.
         */
        public String getTitle ()
        {
            // A message key, not display text. The constructor translates it.
            return "t.arsenal";
        }

        @Override
        public boolean hasCrown ()
        {
            return true;
        }
    }

    /**
     * Instantiates and intializes the panel.
     */
    public InventoryItemPanel (ProjectXContext ctx, ItemPanelInfo cfg)
    {
        super(ctx, cfg);
        // The title is translated once, at construction, from whatever key cfg.getTitle returns.
        setTitle(_msgs.get(cfg.getTitle()));
    }

    /**
     * Configures the panel with a new inventory.
     */
    public final void setInventory (ItemContainer inventory)
    {
        // Reassigning the same inventory does nothing, so listeners are not registered twice.
        if (_inventory == inventory) {
            return;
        }

        // Listeners are attached only while showing, matching wasAdded and wasRemoved. When
        // hidden, only the field changes, and wasAdded registers it later.
        boolean showing = isShowing();
        if (_inventory != null && showing) {
            _inventory.removeListener(this);
        }

        _inventory = inventory;
        if (showing) {
            if (_inventory != null) {
                _inventory.addListener(this);
            }
            // A null inventory still refreshes, which empties the groups and shows zero crowns.
            refreshAll();
            updateCrowns();
        }
    }

    // documentation inherited from interface AttributeChangeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        // Attribute changes other than "crowns" are ignored.
        if (event.getName().equals("crowns")) {
            updateCrowns();
        }
    }

    // documentation inherited from interface SetListener
    public final void entryAdded (EntryAddedEvent<Item> event)
    {
        // Events for sets other than "items" are ignored.
        if (event.getName().equals("items")) {
            // Adds and updates both take the non-removal path, which replaces any entry with the
            // same id.
            updateItem(event.getEntry(), false);
        }
    }

    // documentation inherited from interface SetListener
    public final void entryRemoved (EntryRemovedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            // A removal supplies only the old entry.
            updateItem(event.getOldEntry(), true);
        }
    }

    // documentation inherited from interface SetListener
    public final void entryUpdated (EntryUpdatedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            updateItem(event.getEntry(), false);
        }
    }

    /**
     * This is final, so subclasses can't turn preview on.
     */
    @Override // documentation inherited
    public final void onPreview ()
    {
        // nope nope
    }

    /**
     * Called when an item is added, updated or removed. Puts the item into its group if it passes
     * the filter, otherwise removes it from the group.
     */
    protected void updateItem (Item item, boolean removed)
    {
        // Item.getOriginal falls back to NULL_ORIGINAL, so an unresolved config is looked up under
        // that original's group.
        ItemConfig.Original itemConfig = item.getOriginal(_ctx.getConfigManager());
        // Items whose config group has no section in this panel are ignored.
        ItemListEntry<ItemPanel.ItemEntry> group = groupPanels.get(itemConfig.getGroup());

        // If it's not in the specified group, ignore it
        if (group == null) {
            return;
        }

        long id = item.getId();
        // Replace the item if it conforms, otherwise ensure it's not replacing an existing one
        if (!removed && !isFiltered(item) && shouldShowItem(item, itemConfig)) {
            // Keyed by item id, so an updated item replaces its old entry in place.
            group.items.put(id, createEntry(item, itemConfig));
        } else {
            // An item that no longer passes the filter is dropped just as a removed one is, from
            // both the group map and the entry list.
            group.items.remove(id);
            removeEntry(id);
        }
        // Only the affected group is refreshed, not every group.
        refreshGroup(group);
    }

    protected boolean shouldShowItem (Item item, ItemConfig.Original itemConfig)
    {
        // The filter is matched against the item's display name.
        return matchesFilter(itemConfig.getName(_ctx, item));
    }

    @Override // inherited
    protected final ItemListEntry<ItemPanel.ItemEntry> getItemGroup (long itemId)
    {
        // Looks the item up on the player object rather than in _inventory.
        Item item = _ctx.getPlayerObject().items.get(itemId);
        ItemConfig.Original itemConfig = item.getOriginal(_ctx.getConfigManager());
        return groupPanels.get(itemConfig.getGroup());
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        // The superclass runs first. Crowns are refreshed here because setInventory skips that
        // step while the panel is hidden.
        super.wasAdded();

        if (_inventory != null) {
            _inventory.addListener(this);
            updateCrowns();
        }
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // Mirrors wasAdded, so the listener stays registered exactly while the panel is shown.
        if (_inventory != null) {
            _inventory.removeListener(this);
        }
    }

    private void updateCrowns ()
    {
        // Zero is shown when no inventory is assigned.
        int crowns = _inventory != null ? _inventory.getCount() : 0;
        // The inventory's count is shown as the crown amount, formatted by
        // PseudoPlayer.formatAmount.
        setText("crowns", PseudoPlayer.formatAmount(crowns));
    }

    @Override
    protected void populateRows (
            List<ItemListEntry<? extends ItemSource>> groups)
    {
        // The config manager is fetched once for the whole rebuild.
        final ConfigManager cfgmgr = _ctx.getConfigManager();

        // Clear any existing entries down in the groups
        for (ItemListEntry<? extends ItemSource> group : groups) {
            // Groups are emptied even when no inventory is assigned.
            group.items.clear();
        }

        // Don't attempt anything if no inventory is assigned
        if (_inventory == null) {
            return;
        }

        // This full rebuild and updateItem both consult isFiltered and shouldShowItem.
        for (Item item : _inventory.getItems()) {
            // Skip items excluded by isFiltered
            if (isFiltered(item)) {
                continue;
            }

            // Skip items without a config
            ItemConfig.Original itemConfig = item.getOriginal(cfgmgr);
            // Entries without a config are skipped here. updateItem has no such check.
            if (itemConfig == null) {
                continue;
            }

            ItemListEntry<ItemPanel.ItemEntry> group = groupPanels.get(itemConfig.getGroup());
            if (group == null) {
                continue;
            }

            // Groups were cleared above, so an item failing this check leaves no stale entry
            // behind.
            if (shouldShowItem(item, itemConfig)) {
                // Entries are keyed by item id, so later updates replace them in place.
                group.items.put(item.getId(), createEntry(item, itemConfig));
            }
        }
    }

    @Override // documentation inherited
    protected boolean isAccessoryMode ()
    {
        return false;
    }

    @Override
    protected List<String> getSettingKeys ()
    {
        // These sort keys are "natural", "name", "stars" and "level".
        return _sortOrders;
    }

    /**
     * Hook into the action listener for the item-entry components.
     */
    protected void onItemAction (ItemPanel.ItemEntry entry, Component component, ActionEvent ev)
    {
    }

    /**
     * Override to supply a subclass entry type.
     */
    protected ItemEntry createEntry (Item item, ItemConfig.Original itemConfig)
    {
        // Both populateRows and updateItem build entries here, so an override changes the entry
        // type in both.
        return new ItemEntry(item, itemConfig);
    }

    /**
     * Returns whether or not the given item shouldn't be considered for any of the groups.
     */
    protected boolean isFiltered (Item item)
    {
        // By default nothing is filtered.
        return false;
    }

    /**
     * An item that appears somewhere in the list of this panel.
     */
    public class ItemEntry extends ItemPanel.ItemEntry
    {
        /**
         * Holds the item as it was when the entry was built. Later changes arrive as a replacement
         * entry.
         */
        public Item item;

        public ItemEntry (Item item, ItemConfig.Original itemConfig)
        {
            this.item = item;
            _itemConfig = itemConfig;
        }

        @Override
        public final String getName ()
        {
            return item.getDisplayName(_ctx);
        }

        @Override
        public final ConfigReference<ItemConfig> getReference ()
        {
            return item.getConfigReference();
        }

        @Override
        public final ItemConfig.Original getOriginal ()
        {
            return _itemConfig;
        }

        @Override // documentation inherited
        public final long getId ()
        {
            return item.getId();
        }

        @Override // documentation inherited
        public final Item getItem ()
        {
            return item;
        }

        @Override
        public ay createComponent2 ()
        {
            final ay widget = super.createComponent2();

            // Each entry's "entryselect" action is forwarded to onItemAction with the entry and
            // its widget.
            widget.addListener("entryselect", new ActionListener() {
                // The entry and widget are captured once, so each action reaches onItemAction with
                // its own entry.
                private ItemEntry _entry = ItemEntry.this;
                private ay _widget = widget;

                public final void actionPerformed (final ActionEvent ev)
                {
                    onItemAction(_entry, _widget, ev);
                }
            });

            return widget;
        }

        /**
         * Resolved when the entry is built and not re-read afterwards.
         */
        private ItemConfig.Original _itemConfig;
    }

    /**
     * The current inventory.
     */
    protected ItemContainer _inventory;

    /**
     * The sort orders offered by this panel.
     *
     * @see ClientPanel#getSettingKeys()
     */
    private ImmutableList<String> _sortOrders =
        ImmutableList.of("natural", "name", "stars", "level");
}
