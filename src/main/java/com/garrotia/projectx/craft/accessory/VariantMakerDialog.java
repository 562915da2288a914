/*
 * Client dialog where the player pairs a levelled item that can hold variants with a variant
 * ticket and sends a craft request. Picks from the inventory panel go through selectItem, which
 * stores a ticket or shows an item through showLevel. showLevel swaps the item view and calls
 * refreshState, and refreshState redraws the before/after slot previews through
 * updateVariantSlots. updateVariantSlots also rebuilds selectedMask, the set of existing variants
 * to keep. On transmute, the locked variants go into selectedVariants, a confirmation appears if
 * any would be lost, and doCraft sends the mask to craftService. When the result arrives,
 * selectItemById shows the crafted item with the same locks restored.
 */
package com.garrotia.projectx.craft.accessory;

import static com.garrotia.projectx.craft.Log.log;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ClientPanel.ItemListEntry;
import com.garrotia.projectx.client.ClientPanel.ItemSource;
import com.garrotia.projectx.craft.data.VariantMakerDialogInfo;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ItemTransferHandler;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.VariantConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * Displays the variant (color) maker dialog.
 */
public final class VariantMakerDialog extends CraftPanel
{
    /**
     * Sets messages before calling updateVariantSlots, because that method reads it for tooltip
     * data, then draws the slots once so they are filled before anything is picked.
     */
    public VariantMakerDialog (ProjectXContext ctx, SceneView sceneView, VariantMakerDialogInfo info)
    {
        super(ctx, sceneView, "ui/variant/interface_withportrait.dat", info);

        messages = ctx.getMessageManager().getBundle("item");

        variantInfo = info;

        slotsContainer.setVisible(true);
        _interface.setVisible("line4", false);

        updateVariantSlots();
    }

    @Override
    protected ArsenalPanel createArsenalPanel ()
    {
        return new VariantArsenalPanel();
    }

    @Override
    protected Delegate createVendorPanel ()
    {
        return new VariantSlotSource(_ctx, this);
    }

    /**
     * Tickets are kept only if their type is a key of VARIANT_TICKETS or is VARIANT_CUSTOM.
     * Levelled items count only if their group can hold variants, and they are shown with every
     * lock cleared. Anything else is ignored, yet the method still returns true.
     */
    @Override
    protected boolean selectItem (Item item)
    {
        ItemConfig.Original orig = item.resolveOriginal(_ctx.getConfigManager());
        if (orig instanceof ItemConfig.Ticket) {
            ItemConfig.Ticket tconfig = (ItemConfig.Ticket) orig;
            if (VARIANT_TICKETS.containsKey(tconfig.type) || tconfig.type == ItemCodes.TicketType.VARIANT_CUSTOM) {
                setSelectedTicket(tconfig, item);
            }
        } else if (item instanceof LevelItem && orig.getGroup().canHoldVariants()) {
            showLevel((LevelItem) item, true);
        }
        return true;
    }

    /**
     * Called with a crafted item's id. If the selected ticket item has left the inventory, a
     * custom ticket is dropped entirely and other tickets stay selected with no item. The new item
     * is then shown without clearing its locks, so showLevel marks them from selectedVariants.
     */
    protected void selectItemById (long itemId)
    {
        if (selectedItem != null && !_ctx.getPlayerObject().items.contains(selectedItem)) {
            if (selectedTicket != null && selectedTicket.type == ItemCodes.TicketType.VARIANT_CUSTOM) {
                setSelectedTicket((ItemConfig.Ticket) null, null);
            } else {
                setSelectedTicket(selectedTicket, null);
            }
        }

        showLevel((LevelItem) _ctx.getPlayerObject().items.get(itemId), false);
    }

    /**
     * With clearSelected false, lock button i is selected when the item's i-th variant is in
     * selectedVariants. For example, variants [A,B] with selectedVariants [B] give buttons off,
     * on, off. The item must not have more variants than there are lock buttons.
     */
    protected void showLevel (LevelItem leveledItem, boolean clearSelected)
    {
        int idx = 0;
        if (!clearSelected && leveledItem != null) {
            List<ConfigReference<VariantConfig>> variants = leveledItem.getVariants();
            for (int sz = variants.size(); idx < sz; idx++) {
                lockButtons[idx].setSelected(
                    selectedVariants.contains(variants.get(idx)));
            }
        }

        // Starts where the first loop stopped, or at 0 when nothing was restored, so every
        // remaining button is cleared.
        for (; idx < lockButtons.length; idx++) {
            lockButtons[idx].setSelected(false);
        }

        selectedLevelItem = leveledItem;
        Component newView = itemPill;
        if (selectedLevelItem != null) {
            // Drops a ticket that cannot be used on the newly shown item, so an invalid pairing
            // never reaches the transmute button.
            if (getTicketError(selectedTicket) != null) {
                setSelectedTicket((ItemConfig.Ticket) null, null);
            }
            newView = ItemPanel.createItemPill(_ctx, selectedLevelItem.getDisplayName(_ctx),
                selectedLevelItem.resolveOriginal(_ctx.getConfigManager()),
                selectedLevelItem.getConfigReference(), leveledItem);
            ((ay) newView).addListener("entryselect", new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    showLevel(null, true);
                }
            });
        }
        // Puts the new view in the old one's place and remembers it, so the next swap finds the
        // component that is actually in the tree.
        currentItemPill.getParent().replace(currentItemPill, newView);
        currentItemPill = newView;

        refreshState();
    }

    /**
     * Only checks a VariantTicket while an item is shown. It returns an error key when the item
     * already has a variant with the same config name, or when the ticket rejects the item's
     * group; null means the pairing is allowed.
     */
    @Override
    protected String getTicketError (ItemConfig.Ticket ticket)
    {
        if (ticket != null && selectedLevelItem != null &&
                ticket instanceof ItemConfig.VariantTicket) {
            ConfigReference<VariantConfig> variant = ((ItemConfig.VariantTicket) ticket).variant;
            if (selectedLevelItem.hasVariants()) {
                for (ConfigReference<VariantConfig> eref : selectedLevelItem.getVariants()) {
                    if (eref.getName().equals(variant.getName())) {
                        return "e.already_have_variant";
                    }
                }
            }
            if (!((ItemConfig.VariantTicket) ticket).
                    acceptsGroup(selectedLevelItem.resolveOriginal(
                        _ctx.getConfigManager()).getGroup())) {
                return "e.wrong_item_group";
            }
        }

        return null;
    }

    /**
     * Cost is the VARIANT_TICKETS price only when a ticket is chosen without a ticket item; with a
     * ticket item the cost is 0. Transmute needs a ticket, an item and crowns of at least that
     * cost.
     */
    @Override
    protected void refreshState ()
    {
        updateVariantSlots();

        int cost = 0;
        if (selectedItem == null && selectedTicket != null) {
            cost = VARIANT_TICKETS.get(selectedTicket.type);
        }
        totalLabel.setText(PseudoPlayer.formatCrowns(cost));
        transmuteButton.setEnabled(selectedTicket != null && selectedLevelItem != null
            && _ctx.getPlayerObject().crowns >= cost);
    }

    /**
     * Rebuilds selectedVariants from the locks. For example, variants [A,B,C] with locks on, off,
     * on give [A,C], and because B would be lost a confirmation opens. Its confirm calls doCraft,
     * so this method returns without crafting.
     */
    @Override
    protected void onTransmuteClicked ()
    {
        selectedVariants.clear();

        // make sure we don't drop any variants without asking
        if (selectedLevelItem.hasVariants()) {
            boolean cancelled = false;
            List<ConfigReference<VariantConfig>> variants = selectedLevelItem.getVariants();
            for (int ii = 0, sz = variants.size(); ii < sz; ii++) {
                if (lockButtons[ii].isSelected()) {
                    selectedVariants.add(variants.get(ii));
                } else {
                    cancelled = true;
                }
            }

            if (cancelled) {
                new VariantConfirmDialog(this, _ctx, "craft", "m.confirm_variants", "m.cancel", "m.ok",
                    ProjectXPrefs.ConfirmPrompt.REPLACE_VARIANTS).show();
                return;
            }
        }

        doCraft();
    }

    /**
     * The progress dialog's removal hook selects the crafted item once an id has arrived. baseItem
     * is 0 when no ticket item is used. Custom tickets go to makeVariant; other tickets go to
     * makeVariantAt with the ticket's variant count. Both use the selectedMask from the last slot
     * refresh.
     */
    protected void doCraft ()
    {
        CraftProgressDialog dialog = new CraftProgressDialog(_ctx, this) {
            @Override
            protected void wasRemoved () {
                super.wasRemoved();
                // An id of -1 or less means no result was recorded, so nothing is selected.
                if (_itemId > -1) {
                    selectItemById(_itemId);
                }
            }
        };
        dialog.setSummary(
            MessageBundle.tcompose("m.summary_variant", selectedLevelItem.getDisplayName(_ctx)));

        long baseItem = selectedItem == null ? 0 : selectedItem.getItemId();
        VariantCraftListener listener = new VariantCraftListener(this, _ctx, "craft", dialog);
        _ctx.getRoot().addWindow(dialog, true);

        if (selectedTicket.type == ItemCodes.TicketType.VARIANT_CUSTOM) {
            variantInfo.craftService.makeVariant(selectedLevelItem.getItemId(),
                baseItem, selectedMask, listener);
        } else {
            variantInfo.craftService.makeVariantAt(selectedTicket.getVariantCount(),
                selectedLevelItem.getItemId(), baseItem, selectedMask, listener);
        }
    }

    /**
     * Each lock toggle recomputes the previews and selectedMask; the cost is not recalculated
     * here.
     */
    @Override
    protected void onLockClicked ()
    {
        updateVariantSlots();
    }

    /**
     * Fills three "before" slots with the item's current variants and three "after" slots with the
     * predicted result. Bit i of selectedMask is set when the variant in slot i is kept. slotLimit
     * is the number of variants the result may hold.
     */
    private void updateVariantSlots ()
    {
        selectedMask = 0;
        int existingSlots = 0, selectedSlots = 0, slotLimit = 0;
        // The limit defaults to the ticket's variant count, or 0 with no ticket.
        slotLimit = selectedTicket == null ? 0 : selectedTicket.getVariantCount();
        boolean variantTicket = selectedTicket instanceof ItemConfig.VariantTicket;
        if (selectedLevelItem != null && selectedLevelItem.hasVariants()) {
            ConfigManager cfgmgr = _ctx.getConfigManager();
            if (variantTicket) {
                // A variant ticket adds one variant, up to three in all: an item with 1 variant
                // gets a limit of 2, and one with 3 gets 3.
                slotLimit = Math.min(selectedLevelItem.getVariantCount() + 1,
                        3);
            }

            for (ConfigReference<VariantConfig> eref : selectedLevelItem.getVariants()) {
                VariantConfig.Original econfig = cfgmgr.getConfig(VariantConfig.class, eref).resolve(cfgmgr);
                setSlotConfig("before", existingSlots + 1, "Color", "Variant",
                    econfig.getTooltipData(messages));

                // existing variants may be kept, but not beyond the slot limit
                boolean slotEnabled = selectedSlots + 1 < slotLimit;
                // On an item with fewer than three variants, a variant ticket forces every
                // existing variant to be kept and stops its lock from being hovered. Otherwise a
                // slot stays enabled only while selectedSlots + 1 < slotLimit: with a limit of 3,
                // two kept variants give 3 < 3, which is false, so one slot is always left for the
                // new variant.
                if (variantTicket && selectedLevelItem.getVariantCount() < 3) {
                    slotEnabled = true; // always allow selection
                    lockButtons[existingSlots].setSelected(true);
                    lockButtons[existingSlots].setHoverable(false);
                } else {
                    lockButtons[existingSlots].setHoverable(true);
                }

                lockButtons[existingSlots].setEnabled(slotEnabled);

                // Kept variants set their bit; for example, keeping slots 0 and 2 gives a mask of
                // 0b101 = 5, and the preview shows them unchanged.
                if (slotEnabled && lockButtons[existingSlots].isSelected()) {
                    selectedMask |= (1 << existingSlots);
                    setSlotConfig("after", existingSlots + 1, "Color", "Variant",
                        econfig.getTooltipData(messages));
                    selectedSlots++;
                } else if (variantTicket) {
                    setSlotConfig("after", existingSlots + 1, "Color", "Variant",
                        econfig.getTooltipData(messages));
                }

                // A disabled lock is cleared so it cannot stay selected and be counted in a later
                // pass.
                if (!slotEnabled) {
                    lockButtons[existingSlots].setSelected(false);
                }

                existingSlots++;
            }
        }

        // disable checkboxes with no variants
        for (int ii = existingSlots; ii < 3; ii++) {
            // Slots with no current variant show as empty and their locks cannot be used.
            setSlotConfig("before", ii+1, "Color", "Empty");
            lockButtons[ii].setEnabled(false);
            lockButtons[ii].setSelected(false);
        }

        if (selectedTicket != null) {
            // for variant tickets, only one slot is available
            int availableSlots = variantTicket ? 1 : slotLimit - selectedSlots;

            // A variant ticket previews its fixed variant; other tickets preview a random
            // description.
            Object[] tooltipData;
            if (variantTicket) {
                ConfigManager cfgmgr = _ctx.getConfigManager();
                VariantConfig.Original vconfig = cfgmgr.getConfig(VariantConfig.class,
                    ((ItemConfig.VariantTicket) selectedTicket).variant).resolve(cfgmgr);
                tooltipData = vconfig.getTooltipData(messages);

            } else {
                tooltipData = new Object [] {
                    "Description", _msgs.get("m.random") };
            }

            // set the remaining empty slots
            for (int ii = 0; ii < existingSlots; ii++) {
                // Kept slots already hold their own preview.
                if (lockButtons[ii].isSelected()) {
                    continue;
                }

                // Unkept existing slots take the new variant while capacity lasts. For example, a
                // random ticket with a limit of 3 on an item with 2 variants, one kept, gives 2
                // available: the unkept slot uses one, and the loop below fills slot 3.
                if (availableSlots > 0) {
                    setSlotConfig("after", ii+1, "Color", "Variant",
                            tooltipData);
                    availableSlots--;
                } else if (!variantTicket) {
                    setSlotConfig("after", ii+1, "Color", "Empty");
                }

                // Once the kept variants plus one reach the limit, no further unkept variant can
                // be locked.
                if (selectedSlots + 1 >= slotLimit) {
                    lockButtons[ii].setEnabled(false);
                }
            }

            // Slots past the item's current variants, up to the limit, preview the new variant.
            for (int ii = existingSlots; ii < slotLimit; ii++) {
                setSlotConfig("after", ii+1, "Color", "Variant",
                        tooltipData);
            }

            // Raises the limit to the existing count so the final loop cannot blank previews of
            // existing slots when the limit is smaller.
            slotLimit = Math.max(existingSlots, slotLimit);
        }

        // finish filling in slots
        for (int ii = slotLimit; ii < 3; ii++) {
            // Every after slot from the limit up is empty; with no ticket and no item the limit is
            // 0, so all three are blank.
            setSlotConfig("after", ii+1, "Color", "Empty");
        }
    }

    /**
     * Components are named phase plus a 1-based index, such as "before1" or "after3", while
     * lockButtons is 0-based.
     */
    private void setSlotConfig (String phase, int index, String config, Object value,
            Object... args)
    {
        ((ay) getComponent(phase + index)).setConfig("ui/variant/parts/interface_variant.dat",
                config, value, args);
    }

    /**
     * Inventory panel limited to the groups that can hold variants, plus tickets. A pressed item
     * goes to selectItem, and no transfer handler is created for any entry.
     */
    public final class VariantArsenalPanel extends ArsenalPanel
    {
        public VariantArsenalPanel ()
        {
            super(VariantMakerDialog.this._ctx);
        }

        @Override
        protected void itemPressed (ItemInfo entry, Component parent, ActionEvent event)
        {
            Item item = entry.getItem();
            if (item != null) {
                VariantMakerDialog.this.selectItem(item);
            }
        }

        @Override
        protected void createGroups (List<GroupInfo<? extends UIInfo>> entries)
        {
            // EnumSet iterates in declaration order, so groups appear in the order the enum
            // declares them, with tickets added last.
            for (Iterator<ItemCodes.Group> itr = EnumSet.allOf(ItemCodes.Group.class).iterator(); itr.hasNext();) {
                ItemCodes.Group group = itr.next();
                if (group.canHoldVariants()) {
                    entries.add(createGroupInfo(group));
                }
            }
            entries.add(createGroupInfo(ItemCodes.Group.TICKET));
        }

        @Override
        protected ItemTransferHandler createTransferHandler (ItemInfo ent)
        {
            return null;
        }
    }

    /**
     * Lists the three variant tickets for sale, keyed 1 to 3 and looked up by name in
     * VARIANT_NAMES.
     */
    public final class VariantSlotSource extends Delegate
    {
        public VariantSlotSource (ProjectXContext ctx, VariantMakerDialog dialog)
        {
            super(ctx, dialog);
        }

        @Override
        protected void populateRows (List<ItemListEntry<? extends ItemSource>> entries)
        {
            // Clearing first keeps repeated population from leaving stale entries.
            ticketGroup.items.clear();
            addTicketSlot(1);
            addTicketSlot(2);
            addTicketSlot(3);
        }

        private void addTicketSlot (int idx)
        {
            ItemConfig tconfig = _ctx.getConfigManager().getConfig(
                    ItemConfig.class, VARIANT_NAMES.get(idx));
            ItemConfig.Ticket ticket = (ItemConfig.Ticket) tconfig.resolveOriginal(_ctx.getConfigManager());
            // A ticket that cannot be resolved is logged and left out, so that row is missing.
            if (ticket == null) {
                log.warning("Could not find ticket", "variant", idx, "config", VARIANT_NAMES.get(idx));
                return;
            }

            RoomDialogEntry dlgEnt = new RoomDialogEntry(ticket);
            ticketGroup.items.put(idx, dlgEnt);
        }
    }

    /**
     * Item message bundle used to build variant tooltips.
     */
    private MessageBundle messages;
    private VariantMakerDialogInfo variantInfo;
    /**
     * Keep-mask sent with the craft request; rebuilt by updateVariantSlots.
     */
    private int selectedMask;

    /**
     * Variants kept in the last transmute; showLevel uses them to restore locks on the crafted
     * item.
     */
    private List<ConfigReference<VariantConfig>> selectedVariants = Lists.newArrayList();
}
