/*
 * Runs the accessory crafting screen. The player picks an accessory ticket, from the shop delegate
 * or the arsenal, and an item that can take accessories. The panel checks the pair by accessory
 * location, and the transmute button sends an attach or remove request through the dialog info's
 * craft service. Picks go through selectItem to setSelectedTicket or selectAccessory, and
 * refreshState rebuilds the button and the recover panel. Changes to the player's "items" set
 * rerun refreshState. While the item preview (cart view) is open, tickets and items go to the
 * preview and not to the crafting selection.
 */
package com.garrotia.projectx.craft.accessory;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.D;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.ClientPanel;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.craft.CraftLog;
import com.garrotia.projectx.craft.data.AccessoryDialogInfo;
import com.garrotia.projectx.exchange.client.MiniBuyItemPanel;
import com.garrotia.projectx.exchange.client.ExchangePromptPanel;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ItemTransferHandler;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.AccessoryConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.List;

public final class AccessorizePanel extends CraftPanel
    implements SetListener<Item>, ItemCodes
{
    public AccessorizePanel (
        ProjectXContext ctx, SceneView scene, AccessoryDialogInfo info)
    {
        // The superclass loads the layout file, and the "title" and "cart" components looked up
        // later come from it, so this call has to run first.
        super(ctx, scene, "ui/accessory/interface_withportrait.dat", info);

        // cache shop translations
        shopMessages = ctx.getMessageManager().getBundle("shop");

        // set the title
        ((Label)getComponent("title")).setText(_msgs.get("t.accessorizer"));

        // add the recover panel (hidden until we determine that we need it)
        add(recoverPanel = new MiniBuyItemPanel(_ctx));
        // The panel starts hidden. refreshState swaps it for a purchase or use panel and shows it
        // only while a ticket whose accessory name contains "Remove/" is selected.
        recoverPanel.setVisible(false);

        // save the dialog info
        this.dialogInfo = info;
    }

    /**
     * Toggles the cart view.
     */
    public final void toggleCartView ()
    {
        // Closing needs only the close call. Opening hides the cart button, and the callback given
        // to open resets the vendor preview and shows the button again.
        if (_ctx.getItemPreview().isOpen()) {
            _ctx.getItemPreview().close();
        } else {
            // the callback shows the cart button again
            _ctx.getItemPreview().open(new Runnable() {
                @Override public void run () {
                    vendorDialog.getContents().resetPreview(false);
                    getComponent("cart").setVisible(true);
                }
            });
            getComponent("cart").setVisible(false);
        }
    }

    @Override // from SetListener
    public void entryAdded (EntryAddedEvent<Item> event)
    {
        // Only the "items" set is watched, because refreshState looks up owned recover items in
        // it; events on any other set name are ignored.
        if (event.getName().equals("items")) {
            refreshState();
        }
    }

    @Override // from SetListener
    public void entryRemoved (EntryRemovedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            refreshState();
        }
    }

    @Override // from SetListener
    public void entryUpdated (EntryUpdatedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            refreshState();
        }
    }

    @Override // from CraftPanel
    protected final void setSelectedTicket (ItemConfig.Ticket ticket, Item tickItem)
    {
        // if the cart view is open, apply the ticket there
        if (_ctx.getItemPreview().isOpen()) {
            _ctx.getItemPreview().previewTicket(ticket);
        } else {
            super.setSelectedTicket(ticket, tickItem);
        }
    }

    @Override // from CraftPanel
    protected final ArsenalPanel createArsenalPanel ()
    {
        return new ArsenalItemPanel();
    }

    @Override // from CraftPanel
    protected final CraftPanel.Delegate createVendorPanel ()
    {
        // The delegate gets this panel as its owner so its preview action can call toggleCartView.
        return new AccessoryShopPanel(_ctx, this);
    }

    @Override // from CraftPanel
    protected final boolean selectItem (Item item)
    {
        // if the cart view is open, use the item there
        if (_ctx.getItemPreview().isOpen()) {
            _ctx.getItemPreview().previewItem(item);
            return true;
        }

        // otherwise, proceed as usual
        ItemConfig.Original original = item.resolveOriginal(_ctx.getConfigManager());
        // A ticket becomes the selected ticket and any other LevelItem is offered as the target
        // item. An item that is neither is ignored, yet the method still returns true.
        if (original instanceof ItemConfig.AccessoryTicket) {
            setSelectedTicket((ItemConfig.AccessoryTicket)original, item);
        } else if (item instanceof LevelItem) {
            selectAccessory((LevelItem)item);
        }
        return true;
    }

    @Override // from CraftPanel
    protected final String getTicketError (ItemConfig.Ticket ticket)
    {
        // No ticket means no error, so clearing the ticket shows no message.
        if (ticket == null) {
            return null;
        }
        // An accessory ticket is checked against the selectedLevelItem and accessorized fields
        // last stored by selectAccessory.
        if (ticket.type != TicketType.ACCESSORY) {
            return "e.invalid_ticket";
        } else {
            return validateAccessory((ItemConfig.AccessoryTicket)ticket, selectedLevelItem, accessorized);
        }
    }

    /**
     * Selects an item for modification with the current ticket.
     */
    protected final void selectAccessory (LevelItem item)
    {
        // An item whose config does not resolve to Accessorized counts as no selection. Item and
        // original are nulled together, so null or an unsuitable item clears the target.
        ItemConfig.Original original = (item == null) ? null :
            item.resolveOriginal(_ctx.getConfigManager());
        if (!(original instanceof ItemConfig.Accessorized)) {
            item = null;
            original = null;
        }
        ItemConfig.Accessorized accessorized = (ItemConfig.Accessorized)original;

        // make sure the ticket can be applied
        String error;
        // On a failed check the earlier selection and item pill stay as they were and only the
        // error is shown.
        if ((error = validateAccessory(
                (ItemConfig.AccessoryTicket)selectedTicket, item, accessorized)) != null) {
            statusLabel.setStatus(_msgs.get(error), true);
            return;
        }
        statusLabel.setText("");
        // The item and its Accessorized config are stored together, so getTicketError and later
        // checks see a matching pair.
        selectedLevelItem = item;
        this.accessorized = accessorized;

        // replace the top item panel
        Component curPanel = itemPill;
        // With no item, the placeholder itemPill goes back in. A new pill gets an "entryselect"
        // listener that calls selectAccessory(null), so selecting the pill clears the target.
        if (item != null) {
            curPanel = ItemPanel.createItemPill(
                _ctx, item.getDisplayName(_ctx), original, item.getConfigReference(), item);
            ((ay)curPanel).addListener$77688d7e(
                "entryselect", new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    selectAccessory(null);
                }
            });
        }
        // currentItemPill always holds the pill now on screen, so the next call can replace it
        // inside its parent.
        currentItemPill.getParent().replace(currentItemPill, curPanel);
        currentItemPill = curPanel;

        refreshState();
    }

    /**
     * Finds an owned item by its config name, or <code>null</code> if not found.
     */
    protected final Item findItemByCode (String code)
    {
        // Linear scan of the player's items that returns the first match. With two items of the
        // same config name, the first in iteration order wins.
        for (Item item : _ctx.getPlayerObject().getItems()) {
            if (item.getConfigName().equals(code)) {
                return item;
            }
        }
        return null;
    }

    @Override // from CraftPanel
    protected final void refreshState ()
    {
        // enable or disable the craft button
        transmuteButton.setEnabled(selectedTicket != null && selectedLevelItem != null);

        // determine what message to show
        String msg = "m.accessorize";
        // Without a ticket the generic label key is used. With one, the accessory config supplies
        // its own key, which is looked up in the same craft bundle.
        if (selectedTicket != null) {
            AccessoryConfig.Original original = AccessoryConfig.resolveOriginal(_ctx.getConfigManager(),
                ((ItemConfig.AccessoryTicket)selectedTicket).accessory);
            msg = original.getAccessorizeMessage();
        }

        // update the button label
        transmuteButton.setText(_msgs.get(msg));

        final ItemConfig.AccessoryTicket accessoryTicket;

        // update the recover panel
        if (selectedTicket instanceof ItemConfig.AccessoryTicket) {
            // Removal tickets are found by "Remove/" in the accessory config name. For
            // "Remove/Hat" the recover item code becomes "Accessory/Recover/Hat"; replace changes
            // every occurrence.
            final String code =
                (accessoryTicket = ((ItemConfig.AccessoryTicket)selectedTicket)).accessory.getName();
            if (!code.contains("Remove/")) {
                recoverPanel.setVisible(false);
                return;
            }
            final String recoverCode = code.replace("Remove/", "Accessory/Recover/");
            final Item recoverItem = findItemByCode(recoverCode);
            // If no recover item is owned, a purchase panel for that code is shown. When its
            // owner's pQ callback runs, the item is looked up again and, if it is now owned,
            // selected as the ticket. aq does nothing.
            if (recoverItem == null) {
                MiniBuyItemPanel panel = new MiniBuyItemPanel(_ctx);
                panel.loadGoods(Lists.newArrayList(recoverCode));
                panel.setOwner(new D() {
                    public void pQ () {
                        Item recoverItem = findItemByCode(recoverCode);
                        if (recoverItem != null) {
                            ItemConfig.AccessoryTicket accessoryTicket = recoverItem.resolveOriginalAs(
                                ItemConfig.AccessoryTicket.class, _ctx.getConfigManager());
                            setSelectedTicket(accessoryTicket, recoverItem);
                        }
                    }
                    public void aq (String cause) {
                    }
                });
                // The new panel takes the old one's place in the layout and in the field, so each
                // refresh drops the earlier recover panel.
                replace(recoverPanel, recoverPanel = panel);
            } else {
                // If the recover item is owned, a prompt built from the shop bundle offers it. Its
                // action resolves the item as an accessory ticket and selects it.
                ExchangePromptPanel panel = new ExchangePromptPanel(_ctx,
                    shopMessages.get("m.accessoryUseRecover"), shopMessages.get("b.accessoryRecover"),
                    new ActionListener() {
                        public void actionPerformed (ActionEvent event) {
                            ItemConfig.AccessoryTicket accessoryTicket = recoverItem.resolveOriginalAs(
                                ItemConfig.AccessoryTicket.class, _ctx.getConfigManager());
                            setSelectedTicket(accessoryTicket, recoverItem);
                        }
                    });
                replace(recoverPanel, recoverPanel = panel);
            }
            recoverPanel.setVisible(true);
        } else {
            recoverPanel.setVisible(false);
        }
    }

    @Override // from CraftPanel
    protected final void onTransmuteClicked ()
    {
        statusLabel.setText("");

        // This casts the selected ticket without a null check. refreshState enables the button
        // only when a ticket and an item are both selected.
        final AccessoryConfig.Original original = AccessoryConfig.resolveOriginal(
            _ctx.getConfigManager(), ((ItemConfig.AccessoryTicket)selectedTicket).accessory);

        // Only removals that destroy the accessory ask first; the dialog calls performCraft on
        // confirm. Every other case crafts at once.
        if ((original instanceof AccessoryConfig.Remove) &&
                ((AccessoryConfig.Remove)original).destroyAccessory) {
            new RemoveConfirmDialog(this, _ctx, "craft", "m.confirm_remove_accessory", "m.cancel",
                    "m.ok", ProjectXPrefs.ConfirmPrompt.REMOVE_ACCESSORY, original) .show();

        } else {
            performCraft(original);
        }
    }

    protected final void performCraft (AccessoryConfig.Original original)
    {
        // create the craft progress dialog
        final CraftProgressDialog dialog = new CraftProgressDialog(_ctx, this);
        dialog.setTitle(_msgs.get("t.accessorizing"));
        // The success message is resolved now, from the accessory config's added-message key, and
        // passed to the result listener.
        final String message = _msgs.get(original.getAddedMessage());

        // process the result of the craft request
        final long oldItem = selectedLevelItem.getItemId();
        final AccessorizeResultListener listener = new AccessorizeResultListener(
            this, _ctx, "craft", dialog, oldItem, message);

        // show the dialog
        _ctx.getRoot().addWindow(dialog, true);

        // if removal without a ticket item, send the location
        if (original instanceof AccessoryConfig.Remove) {
            // A removal with no selectedItem sends only the accessory location. With selectedItem
            // set, it goes through attachAccessory with that item's id.
            if (selectedItem == null) {
                dialogInfo.craftService.removeAccessory(
                    selectedLevelItem.getItemId(), original.location, listener);
                return;
            }
            dialogInfo.craftService.attachAccessory(
                selectedLevelItem.getItemId(), selectedItem.getItemId(), listener);
            return;
        }

        // send service request: accessory
        dialogInfo.craftService.attachAccessory(
            selectedLevelItem.getItemId(), selectedItem.getItemId(), listener);
    }

    /**
     * Returns a message key, or null when the pair is allowed. A non-removal needs accessorized to
     * support the accessory, and then the item's accessories are scanned for one at the same
     * location. For example, a removal on an empty location gives "e.no_accessory", and an attach
     * on a taken location gives "e.existing_accessory".
     */
    private String validateAccessory (
        ItemConfig.AccessoryTicket ticket, LevelItem tickItem, ItemConfig.Accessorized accessorized)
    {
        // nothing to validate without a ticket and an accessorizable item
        if (ticket == null || accessorized == null) {
            return null;
        }

        // get accessory config
        final ConfigManager config = _ctx.getConfigManager();
        final AccessoryConfig.Original original = AccessoryConfig.resolveOriginal(config, ticket.accessory);

        // removals need no compatibility check
        final boolean removal = original instanceof AccessoryConfig.Remove;
        if (!removal && !accessorized.supports(original)) {
            return "e.cant_use_accessory";
        }

        // check whether the item already has an accessory at this location
        boolean attached = false;
        // References that no longer resolve are logged and skipped. They never block an attach and
        // never count for a removal.
        for (ConfigReference ref : tickItem.getAccessories()) {
            AccessoryConfig.Original attachedOriginal = AccessoryConfig.resolveOriginal(config, ref);
            if (attachedOriginal == null) {
                CraftLog.log.warning("Skipping old?/invalid accessory: " + ref);
                continue;
            }
            // Locations are compared with ==, and the first match ends the scan.
            if (original.location == attachedOriginal.location) {
                attached = true;
                break;
            }
        }

        // the item must not be attached (if not removing) or attached (if removing)
        if (removal == attached) {
            return null;
        } else {
            return removal ? "e.no_accessory" : "e.existing_accessory";
        }
    }

    @Override // from CraftPanel
    protected final void wasRemoved ()
    {
        // Cleaning up the item preview after the superclass removal means a cart view left open
        // does not outlive the panel.
        super.wasRemoved();

        // reset the cart view when we get removed
        _ctx.getItemPreview().cleanup();
    }

    /** The message bundle with shop translations. */
    private MessageBundle shopMessages;

    /** Recover accessory panel. */
    private ay recoverPanel;

    /** The panel info. */
    private AccessoryDialogInfo dialogInfo;

    /** The current accessorized. */
    private ItemConfig.Accessorized accessorized;

    /**
     * A specialized ArsenalPanel for the Accessorizing process.
     */
    public final class ArsenalItemPanel extends ArsenalPanel
    {
        public ArsenalItemPanel () {
            super(AccessorizePanel.this._ctx);
        }

        /**
         * From ArsenalPanel
         */
        @Override
        protected void itemPressed (
            ItemInfo entry, Component panel, ActionEvent event)
        {
            // Entries with no item do nothing when pressed.
            Item item = entry.getItem();
            if (item != null) {
                AccessorizePanel.this.selectItem(item);
            }
        }

        @Override
        protected void createGroups (List<GroupInfo<? extends UIInfo>> groups)
        {
            // The groups shown in the arsenal: helm, armor, the costume variants and accessories.
            groups.add(createGroupInfo(Group.HELM));
            groups.add(createGroupInfo(Group.ARMOR));
            groups.add(createGroupInfo(Group.COSTUME_HELM));
            groups.add(createGroupInfo(Group.COSTUME_ARMOR));
            groups.add(createGroupInfo(Group.ACCESSORY));
        }

        @Override
        protected ItemTransferHandler createTransferHandler (ItemInfo entry)
        {
            return null;
        }
    }

    /**
     * Vendor delegate for this screen. Its preview action toggles the owning panel's cart view.
     */
    public final class AccessoryShopPanel extends Delegate
    {
        public AccessoryShopPanel (ProjectXContext ctx, AccessorizePanel owner)
        {
            super(ctx, owner);
            this.owner = owner;
            setPreviewVisible(true);
        }

        @Override
        public final void onPreview ()
        {
            owner.toggleCartView();
        }

        @Override
        protected final void populateRows (
            final List<ClientPanel.ItemListEntry<? extends ClientPanel.ItemSource>> list)
        {
            // list the accessory tickets
            ticketGroup.items.clear();

            final ConfigManager config = _ctx.getConfigManager();
            // The ticket group is cleared and then refilled with one removal-ticket entry per
            // accessory location. Each ticket's config is named by ACCESSORY_REMOVE_LABELS, and
            // entries are keyed by the location's ordinal.
            for (AccessoryLocation location : AccessoryLocation.values()) {
                ItemConfig.AccessoryTicket ticket = (ItemConfig.AccessoryTicket)config.c(
                    ItemConfig.class, ACCESSORY_REMOVE_LABELS.get(location)).getOriginal(config);
                RoomDialogEntry tickEntry = new RoomDialogEntry(ticket);
                ticketGroup.items.put(location.ordinal(), tickEntry);
            }
        }

        /** The panel that owns us. */
        private AccessorizePanel owner;
    };
}
