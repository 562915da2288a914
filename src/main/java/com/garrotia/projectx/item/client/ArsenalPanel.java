/*
 * Shows the player's items grouped by category and keeps them in step with the player object. As
 * the panel's set, attribute and element listener, it rebuilds single entries when the "items" set
 * or the "equipment" array changes, and it refreshes the crown label when "crowns" changes.
 * updateGroups fills every group at once, while updateGroupItem adds, replaces or drops one entry.
 * Both admit only non-transient items whose index is -1 or 0 and whose name passes the search
 * filter. Clicking an entry opens its original's popup menu, and dropping an item onto the panel
 * asks the item service to move it to index -1.
 */
package com.garrotia.projectx.item.client;

import com.google.common.collect.ImmutableList;
import com.samskivert.util.IntListUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.ElementUpdateListener;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.BaseListPanel;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.client.ui.ComponentTooltip;
import com.garrotia.projectx.client.ui.SlotTooltip;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * Displays the arsenal view of a player's inventory.
 * Arsenal is simplified version without player selected status.
 */
public class ArsenalPanel extends BaseItemListPanel
    implements SetListener<Item>, AttributeChangeListener, ElementUpdateListener
{
    /**
     * We would like the ability to show the bag window and position a view
     * on a specific item.
     */
    public interface ShowItem
    {
        void showArsenalItem (Item item);
    }

    /**
     * Creates the tooltip of a sprite, anchored to the given component.
     */
    public static SlotTooltip createSpriteTooltip (
        final ProjectXContext ctx, final BattleSprite sprite, int color, Component anchor)
    {
        // The tooltip component is built only when requested. It fills the tooltip layout with the
        // sprite's display name and the translated sprite type, leaves body and flavor empty, and
        // sets the rarity to -1.
        return new ComponentTooltip(ctx, anchor) {
            @Override public Component createTooltipComponent () {
                return new UserInterface(ctx, "ui/window/tooltip.dat",
                    "Name", sprite.getDisplayName(ctx),
                    "Type", ctx.xlate("sprites", "m.sprite"),
                    "Body", "", "Flavor", "", "Rarity", String.valueOf(-1));
            }
        };
    }

    /**
     * Shows the sprite's appetite on the bar: of its pips (components pip0, pip1, ...), as many
     * are shown as the sprite's full ratio fills.
     */
    public static void updatePips (ProjectXContext ctx, BattleSprite sprite, ay bar)
    {
        // Counts pips by probing pip0, pip1 and so on until a lookup returns null, so the bar may
        // hold any number of consecutively named pips, and a gap in the names ends the count.
        int count = 0;
        while (bar.getComponent("pip" + count) != null) {
            count++;
        }
        // The ratio is taken at the current server time and scaled to the pip count with
        // Math.round. With 5 pips and a ratio of 0.5, full is round(2.5) = 3, so pip0 to pip2 are
        // shown and pip3 and pip4 are hidden.
        int full = Math.round(count * sprite.getFullRatio(
            ctx.getClient().toServerTime(System.currentTimeMillis())));
        for (int ii = 0; ii < count; ii++) {
            bar.getComponent("pip" + ii).setVisible(ii < full);
        }
    }

    public ArsenalPanel (ProjectXContext ctx)
    {
        // The base constructor also sets up the crown label, because showCrowns returns true here.
        super(ctx, true);
        // Registers this panel on the player object for set, attribute and element events; the
        // matching removeListener call is in wasRemoved.
        _ctx.getPlayerObject().addListener(this);
        setTitle(_msgs.get("t.arsenal"));
        setTransferHandler(new ArsenalTransferHandler());
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent<Item> event)
    {
        // Only changes to the player's "items" set touch the list. A new item gets an entry only
        // if it passes updateGroupItem's filter.
        if (event.getName().equals("items")) {
            updateGroupItem(event.getEntry(), false);
        }
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            // The old entry is used because the item is no longer in the set. Passing remove as
            // true drops its info whatever its index or name.
            updateGroupItem(event.getOldEntry(), true);
        }
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            // An updated item is filtered again, so a change of index, transience or name can add
            // it to its group or drop it.
            updateGroupItem(event.getEntry(), false);
        }
    }

    // documentation inherited from interface AttributeChangeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        String name = event.getName();
        if (name.equals("crowns")) {
            updateCrowns();
        }
    }

    // documentation inherited from interface ElementUpdateListener
    public void elementUpdated (ElementUpdatedEvent event)
    {
        if (event.getName().equals("equipment")) {
            PlayerObject plobj = _ctx.getPlayerObject();
            // Both the item that held the changed equipment element before and the item that holds
            // it now are rebuilt with fresh infos. Ids not found among the player's items are
            // skipped.
            Item item = plobj.items.get((Long)event.getOldValue());
            if (item != null) {
                updateGroupItem(item, false);
            }
            item = plobj.items.get(event.getLongValue());
            if (item != null) {
                updateGroupItem(item, false);
            }
        }
    }

    public void showItem (Item item)
    {
        ItemConfig.Original original = item.getOriginal(_ctx.getConfigManager());
        // Looks up the group of the item's original and shows it. Nothing happens if that group is
        // not in _groupMap.
        showGroup(original.getGroup());
    }

    protected void updateGroupItem (Item item, boolean remove)
    {
        ItemConfig.Original original = item.getOriginal(_ctx.getConfigManager());
        // Items whose group is not in _groupMap are ignored, including the quest, capsule, vial
        // and equippable groups that createGroups removes.
        GroupInfo<ItemInfo> gi = _groupMap.get(original.getGroup());
        if (gi != null) {
            // Uses the same admission rule as updateGroups: only indexes -1 and 0 survive. An item
            // at index 2 or -3 has its info dropped, as does a transient item or one whose name
            // fails validSearch. The put replaces any earlier info under the same id.
            if (remove || item.isTransient() || item.getIndex() < -1 || item.getIndex() > 0 ||
                    !validSearch(original.getName(_ctx, item))) {
                gi.infos.remove(Long.valueOf(item.getItemId()));
            } else {
                gi.infos.put(item.getItemId(), new ArsenalInfo(item, original));
            }
            // Called in both branches, so the group's display follows the new infos.
            groupUpdated(gi);
        }
    }

    @Override
    protected ItemTransferHandler createTransferHandler (final ItemInfo info)
    {
        return new ArsenalTransferHandler() {
            @Override
            public int getSourceActions (Component comp) {
                return 2;
            }
            @Override
            protected Item getObject (Component comp) {
                // Every drag from this entry carries the item held by the info the handler was
                // created for.
                return ((ArsenalInfo)info).item;
            }
        };
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        // Undoes the listener registration made in the constructor.
        _ctx.getPlayerObject().removeListener(this);
    }

    @Override
    protected boolean showCrowns ()
    {
        return true;
    }

    @Override
    protected boolean doCompare ()
    {
        return true;
    }

    /**
     * Rebuilds every group from the player's items.
     */
    public void refreshAll ()
    {
        updateList();
    }

    @Override
    protected void createGroups (List<GroupInfo<? extends UIInfo>> groups)
    {
        super.createGroups(groups);
        // _groupMap.remove returns the GroupInfo made by the base createGroups, or null for a
        // group that was not displayed. That object is then taken out of the list too, so these
        // groups are neither shown nor found by later lookups.
        groups.remove(_groupMap.remove(Group.QUEST));
        groups.remove(_groupMap.remove(Group.CAPSULE));
        groups.remove(_groupMap.remove(Group.VIAL));
        groups.remove(_groupMap.remove(Group.EQUIPPABLE));
    }

    @Override
    protected void updateGroups (List<GroupInfo<? extends UIInfo>> groups)
    {
        PlayerObject plobj = _ctx.getPlayerObject();
        ConfigManager cfgmgr = _ctx.getConfigManager();

        // clear all old infos
        for (GroupInfo<?> gi : groups) {
            // Infos are cleared first, so items that are no longer held or no longer eligible
            // disappear on a full rebuild.
            gi.infos.clear();
        }

        // collect infos for the eligible items
        for (Item item : plobj.items) {
            if (item.isTransient()) {
                continue;
            }
            // Skips indexes below -1 and above 0, so only -1 and 0 are listed.
            if (item.getIndex() < -1) {
                continue;
            }
            if (item.getIndex() > 0) {
                continue;
            }
            ItemConfig.Original original = item.getOriginal(cfgmgr);
            // Items whose original cannot be resolved are skipped rather than grouped.
            if (original == null) {
                continue;
            }

            // create the info
            GroupInfo<ItemInfo> gi = _groupMap.get(original.getGroup());
            // Items whose group is absent from _groupMap, or whose name fails the search filter,
            // get no info.
            if (gi != null && validSearch(original.getName(_ctx, item))) {
                gi.infos.put(item.getItemId(), new ArsenalInfo(item, original));
            }
        }
    }

    @Override
    protected boolean itemsSelectable ()
    {
        // False makes createItemPill copy style configs 0 to 2 over entries 4 to 6 of each entry's
        // checkbox.
        return false;
    }

    @Override
    protected String prefsName ()
    {
        return "arsenal";
    }

    @Override
    protected List<String> sortOptions ()
    {
        return SORT_OPTIONS;
    }

    /**
     * Called when an item is clicked.
     */
    protected void itemPressed (ItemInfo info, Component comp, ActionEvent event)
    {
        // Disabled entries ignore clicks.
        if (!comp.isEnabled()) {
            return;
        }

        // The item's original builds the popup for this window and item. The popup appears at the
        // current mouse position only when it is not empty.
        ItemPopupMenu popup = info.getOriginal().createPopupMenu(_ctx, getWindow(), info.getItem());
        if (!popup.isEmpty()) {
            popup.setComponent(comp);
            popup.popup(_ctx.getRoot().getMouseX(), _ctx.getRoot().getMouseY(), false);
        }
    }

    protected class ArsenalTransferHandler extends ItemTransferHandler
    {
        public ArsenalTransferHandler ()
        {
            super(ArsenalPanel.this._ctx);
        }

        @Override
        protected boolean canImport (Component comp)
        {
            // Accepts every drop here; importObject decides whether the drop takes effect.
            return true;
        }

        @Override
        protected boolean importObject (Component comp, Item item)
        {
            int slot = _ctx.getPlayerObject().getEquipmentIndex(item);
            // A slot of -1 rejects the drop when the item's own index is also -1. Any other slot
            // rejects it when ItemSlot.canEquipItems is false or the slot is listed in
            // UNREMOVABLE_SLOTS.
            if ((slot == -1) ? item.getIndex() == -1 :
                    !ItemSlot.canEquipItems(_ctx) || IntListUtil.contains(UNREMOVABLE_SLOTS, slot)) {
                // ignore dropping non-equipment into a pane, or if we can't equip/unequip items
                return false;
            }

            // Asks the item service to move the item to index -1, reporting the result through a
            // FeedbackListener for "item". It then shows the item's group straight away without
            // waiting for the reply.
            _ctx.getClient().requireService(ItemService.class).moveItem(
                    item.getItemId(), -1, new FeedbackListener(_ctx, "item"));
            showItem(item);
            return true;
        }
    }

    /**
     * Entry for one held item, keeping the item and its resolved original. Its id, and so its key
     * in the id maps, is the item id.
     */
    protected class ArsenalInfo extends ItemInfo
    {
        public ArsenalInfo (Item item, ItemConfig.Original original)
        {
            this.item = item;
            this.original = original;
        }

        @Override
        public String getName ()
        {
            return original.getName(_ctx, item);
        }

        @Override
        public ConfigReference<ItemConfig> getReference ()
        {
            return item.getConfig();
        }

        @Override
        public ItemConfig.Original getOriginal ()
        {
            return original;
        }

        @Override
        public Item getItem ()
        {
            return item;
        }

        @Override
        public UserInterface createUI ()
        {
            final UserInterface ui = super.createUI();
            // A click on the entry's checkbox goes to itemPressed with this info and the whole
            // pill, so the enabled check there is made on the pill.
            ui.addListener("entryselect", new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    itemPressed(ArsenalInfo.this, ui, event);
                }
            });
            return ui;
        }

        @Override
        public long getId ()
        {
            return item.getItemId();
        }

        public Item item;
        public ItemConfig.Original original;
    }

    /**
     * Sort choices offered by this panel; each is matched by the base comparator.
     */
    protected static final ImmutableList<String> SORT_OPTIONS =
            ImmutableList.of(NATURAL, NAME, STARS, LEVEL);
}
