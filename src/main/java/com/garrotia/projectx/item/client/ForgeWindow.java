/*
 * Hosts the ForgePanel next to an inventory list limited to forgeable item groups. Selecting an
 * entry in the list passes the item as a LevelItem to forgePanel.setItem and repacks the window,
 * which sits at the left edge at the height HudLayout gives for its packed size. The list's height
 * follows HudLayout's panel height both at construction and on every layout. When an item changes,
 * updateItem keeps a sensible selection: it reselects the item if it is still listed, otherwise
 * the next listed item in the same group, then in later open groups, or else refreshes everything.
 * The HUD is told a window is open for as long as this window is added.
 */
package com.garrotia.projectx.item.client;

import com.garrotia.config.ConfigManager;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.aC;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.projectx.client.HudLayout;
import com.garrotia.projectx.client.ClientPanel.ItemListEntry;
import com.garrotia.projectx.client.ClientPanel.ItemSource;
import com.garrotia.projectx.client.ui.HudWindow;
import com.garrotia.projectx.client.ui.ItemWindow;
import com.garrotia.projectx.item.client.InventoryItemPanel.ItemPanelInfo;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The forge window.
 */
public final class ForgeWindow extends aC
    implements ItemWindow, HudWindow
{
    protected ProjectXContext _ctx;
    protected ForgePanel forgePanel;
    private ForgeArsenalPanel arsenalPanel;

    /**
     * A null item leaves the list without a selection, so the forge panel stays unset until the
     * player picks something.
     */
    public ForgeWindow (final ProjectXContext ctx, @Nullable LevelItem item) {
        super(ctx, false, "ui/forge/interface_forge.dat");
        _ctx = ctx;
        forgePanel = new ForgePanel(ctx);
        arsenalPanel = new ForgeArsenalPanel();

        _interface.replace("arsenal", arsenalPanel);

        // Size the arsenal to the available height.
        Dimension psize = arsenalPanel.getPreferredSize(-1, -1);
        // Only the height is forced; the width keeps the list's own preferred width.
        psize.height = HudLayout.getPanelHeight(ctx);
        arsenalPanel.setPreferredSize(psize);
        arsenalPanel.addListener("dismiss", dismissListener());
        invalidate();

        _ctx.getRoot().addWindow(this, true);
        _interface.replace("forge", forgePanel);
        setItem(item);
        updateWindow();
    }

    public final void setItem (LevelItem item) {
        if (item != null) {
            // The item is selected through the list by id, so the list and the forge panel share
            // one selection path.
            arsenalPanel.selectButtonById(item.getItemId());
        }
    }

    protected final void updateWindow () {
        // Packing must come first because the vertical position is computed from the packed
        // height.
        pack();
        setLocation(0, HudLayout.getWindowY(_ctx, getHeight()));
    }

    @Override
    protected final void layoutWindow (int width, int height) {
        super.layoutWindow(width, height);
        // The list height is re-applied on every layout so it keeps following the space HudLayout
        // reports.
        updateWindow();

        // Size the arsenal to the available height.
        Dimension psize = arsenalPanel.getPreferredSize(-1, -1);
        psize.height = HudLayout.getPanelHeight(_ctx);
        arsenalPanel.setPreferredSize(psize);
    }

    @Override
    protected final void wasAdded () {
        // The HUD flag is set before the superclass handles the addition and cleared only after it
        // handles the removal, so it covers the whole time the window is present.
        HudLayout.getHud(_ctx).setWindowOpen(true);
        super.wasAdded();
    }

    @Override
    protected final void wasRemoved () {
        super.wasRemoved();
        HudLayout.getHud(_ctx).setWindowOpen(false);
    }

    /**
     * Describes the characteristics of the forge arsenal.
     */
    public static final class ForgeArsenalTab extends ItemPanelInfo
    {
        public ForgeArsenalTab () {
        }

        public ForgeArsenalTab (String id) {
            super(id);
        }

        @Override
        public final boolean hasCrown () {
            return false;
        }

        @Override
        public final String getTitle () {
            return "t.forge";
        }

        @Override
        public final boolean isMutable () {
            return true;
        }
    }

    /**
     * Subclass of ArsenalPanel that limits the view to the item groups that can be forged.
     */
    public final class ForgeArsenalPanel extends InventoryItemPanel
    {
        /**
         * The selected item marks the highlighted pill in createEntryView and is the item
         * updateItem tries to keep selected.
         */
        private Item selectedItem;
        private ForgeWindow forgeWindow;

        public ForgeArsenalPanel () {
            super(ForgeWindow.this._ctx, new ForgeArsenalTab("forge"));
            setInventory(_ctx.getInventory());
            this.forgeWindow = ForgeWindow.this;
        }

        @Override
        protected final void onItemAction (
            ItemPanel.ItemEntry entry, Component button, ActionEvent event) {
            onEntrySelected(entry);
        }

        @Override
        protected final void onEntrySelected (ItemPanel.ItemEntry entry) {
            // A null entry clears both the selection and the forge panel, which hides because
            // setItem(null) redraws with no item.
            selectedItem = (entry == null) ? null : entry.getItem();
            // The cast relies on shouldShowItem admitting only LevelItem instances to the list.
            forgeWindow.forgePanel.setItem((LevelItem)selectedItem);

            // Window dimensions might've changed.
            forgeWindow.updateWindow();
        }

        @Override
        protected final void buildGroups (List<ItemListEntry<? extends ItemSource>> groups) {
            // Only the forgeable groups, sword through shield, are listed.
            groups.add(createGroupPanel(ItemCodes.Group.SWORD));
            groups.add(createGroupPanel(ItemCodes.Group.HANDGUN));
            groups.add(createGroupPanel(ItemCodes.Group.BOMB));
            groups.add(createGroupPanel(ItemCodes.Group.HELM));
            groups.add(createGroupPanel(ItemCodes.Group.ARMOR));
            groups.add(createGroupPanel(ItemCodes.Group.SHIELD));
        }

        @Override
        protected final ItemTransferHandler createTransferHandler (ItemPanel.ItemEntry entry) {
            return null;
        }

        @Override
        protected final boolean shouldShowItem (Item item, ItemConfig.Original cfg) {
            // Only level items that are ready to advance are listed; the rest still pass through
            // the superclass filter.
            if ((!(item instanceof LevelItem)) ||
                (!((LevelItem) item).isReadyToAdvance(_ctx.getConfigManager()))) {
                return false;
            }

            return super.shouldShowItem(item, cfg);
        }

        @Override
        protected final boolean isAccessoryMode () {
            return true;
        }

        protected final boolean isHelpEnabled () {
            return false;
        }

        @Override
        public final ay createEntryView (ItemPanel.ItemEntry entry) {
            // The final argument marks the pill of the currently selected item as selected.
            return createItemPill(_ctx, entry.getName(), entry.getOriginal(),
                entry.getReference(), entry.getItem(), true, false,
                (selectedItem == entry.getItem() ? "True" : "False"));
        }

        /**
         * Applies an item change through the superclass, then repairs the selection if the changed
         * item was the selected one. Changes to other items return right after the superclass
         * call.
         */
        @Override
        protected final void updateItem (Item item, boolean replace) {
            ConfigManager configManager = _ctx.getConfigManager();
            ItemListEntry<? extends ItemSource> groupEntry = null;

            List subitems;
            int k = 0;

            // Remember the position of the selected item within its group.
            if (selectedItem != null && selectedItem.getItemId() == item.getItemId()) {
                // k becomes the selected item's position within its group's sorted entries, taken
                // before the update may remove it; it stays 0 when the id is not found.
                groupEntry = this.groupPanels.get(item.getOriginal(configManager).getGroup());
                subitems = groupEntry.sortedItems();

                for (int i = 0; i < subitems.size(); ++i) {
                    ItemPanel.ItemEntry entry = (ItemPanel.ItemEntry)subitems.get(i);
                    if (entry.getId() == item.getItemId()) {
                        k = i;
                        break;
                    }
                }
            }

            super.updateItem(item, replace);

            if (groupEntry == null) {
                return;
            }

            // If the changed item is still listed, its refreshed entry is selected again so the
            // forge panel shows the new data.
            if (shouldShowItem(item, item.getOriginal(configManager))) {
                onEntrySelected(this.entriesById.get(item.getItemId()));
                return;
            }

            // Select the next shown item, starting from the old position in the same group.
            for (ItemListEntry<? extends ItemSource> inode : this.groups) {
                // The first pass skips to the old group and searches it from position k; after
                // that only open groups are searched, each from the start. Groups before the old
                // one are never searched: with the selection at position 2 of the handgun group,
                // the search covers handgun entries from 2, then the open bomb, helm, armor and
                // shield groups.
                if (groupEntry != null) {
                    if (inode != groupEntry) {
                        continue;
                    }
                    groupEntry = null;
                } else {
                    if (!inode.open) {
                        continue;
                    }
                    k = 0;
                }

                subitems = inode.sortedItems();

                for (int i = k; i < subitems.size(); ++i) {
                    Item subitem = ((ItemPanel.ItemEntry)subitems.get(i)).getItem();

                    if (shouldShowItem(subitem, subitem.getOriginal(configManager))) {
                        selectButtonById(subitem.getItemId());
                        return;
                    }
                }
            }

            // Reached only when no listed item remains in the searched groups.
            refreshAll();
        }
    }
}
