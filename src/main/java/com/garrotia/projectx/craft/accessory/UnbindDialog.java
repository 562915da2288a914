package com.garrotia.projectx.craft.accessory;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ClientPanel;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.craft.CraftLog;
import com.garrotia.projectx.craft.data.CraftConstants;
import com.garrotia.projectx.craft.data.UnbindDialogInfo;
import com.garrotia.projectx.exchange.client.DepotAdWidget;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ItemTransferHandler;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * Displays the unbind interface.
 */
public final class UnbindDialog extends CraftPanel
{
    public UnbindDialog(ProjectXContext ctx, SceneView view, UnbindDialogInfo plinkie)
    {
        super(ctx, view, "ui/unbind/interface_withportrait.dat", plinkie);

        Label title = (Label)getComponent("title");
        title.setText(_msgs.get("t.unbinder"));

        // add the depot ad that's hidden by default
        add(depotWindow = new DepotAdWidget(ctx, _ctx.xlate("shop", "m.unbindeDepotAd"), "purchase"));
        depotWindow.setVisible(false);
        
        // keep a reference to the dialog info for the unbind request
        dialogInfo = plinkie;
        
        transmuteButton.setText(_msgs.get("m.unbind"));
    }
    
    @Override
    protected final ArsenalPanel createArsenalPanel()
    {
        return new UnbindArsenalPanel();
    }

    @Override
    protected final CraftPanel.Delegate createVendorPanel()
    {
        return new UnbindVendorPanel(_ctx, this);
    }
    
    /** Lists an unbind ticket for each rarity. */
    public final class UnbindVendorPanel extends CraftPanel.Delegate
    {
        public UnbindVendorPanel(ProjectXContext ctx, UnbindDialog dialog)
        {
            super(ctx, dialog);
        }
        
        @Override
        protected final void populateRows(List<ClientPanel.ItemListEntry<? extends ClientPanel.ItemSource>> groups)
        {
            // tickets have to be housed in this group
            ticketGroup.items.clear();
            
            // One entry is added for each rarity from 1 to 5, keyed by rarity. A rarity whose
            // ticket config is missing is logged and left out of the list.
            for (int rarity = 1; rarity <= 5; rarity++) {
                ItemConfig.Ticket ticket = getTicketForRarity(rarity);
                if (ticket == null) {
                    CraftLog.log.warning("Could not find ticket", 
                            "rarity", rarity,
                            "config", UNBIND_LABELS.get(rarity));
                    continue;
                }
                
                RoomDialogEntry vendorItem = new RoomDialogEntry(ticket);
                ticketGroup.items.put(rarity, vendorItem);
            }
        }
    }
    
    /** List the items you can work inside the arsenal window. */
    public final class UnbindArsenalPanel extends ArsenalPanel
    {
        public UnbindArsenalPanel()
        {
            super(UnbindDialog.this._ctx);
        }
        
        @Override
        protected final void itemPressed(ItemInfo entry, Component parent, ActionEvent event)
        {
            // when the user clicks on an item, select it
            Item item = entry.getItem();
            if (item != null) {
                UnbindDialog.this.selectItem(item);
            }
        }
        
        @Override
        protected final ItemTransferHandler createTransferHandler(ItemInfo entry)
        {
            return null;
        }
        
        @Override
        protected final void createGroups(List<GroupInfo<? extends UIInfo>> groups)
        {
            // The craft groups plus tickets let the player pick either an item to unbind or a
            // ticket they own.
            for (ItemCodes.Group group : CraftConstants.CRAFT_GROUPS) {
                groups.add(createGroupInfo(group));
            }
            groups.add(createGroupInfo(ItemCodes.Group.TICKET));
        }
    }
    
    @Override
    protected final boolean selectItem(Item item)
    {
        ItemConfig.Original config = item.getConfig(_ctx.getConfigManager());
        // Only tickets with a known unbind price are accepted. Any other ticket is ignored with no
        // status message.
        if (config instanceof ItemConfig.Ticket) {
            // only tickets that have an unbind price can be selected
            ItemConfig.Ticket ticketConfig = (ItemConfig.Ticket)config;
            if (UNBIND_TICKET_PRICES.containsKey(ticketConfig.type)) {
                setSelectedTicket((ItemConfig.Ticket) config, item);                
            }
        } else // otherwise the item must be a bound, unequipped level item
            if (!item.isLocked()) {
                statusLabel.setStatus(_msgs.get("e.not_bound"), true);
                
            } else if (_ctx.getPlayerObject().isEquipped(item)) {
                // equipped items cannot be unbound
                statusLabel.setStatus(_msgs.get("e.equipped"), true);
                
            } else if (item instanceof LevelItem && !item.isPermanent()) {
                setLevelItem((LevelItem)item);
                
            } else {
                statusLabel.setStatus(_msgs.get("e.cannot_unbind"), true);
            }
        // This always returns true, whether or not the item was accepted.
        return true;
    }
    
    @Override
    protected final void setSelectedTicket(ItemConfig.Ticket ticket, Item item)
    {
        super.setSelectedTicket(ticket, item);
        
        // we need to hide or show the depot ad
        Integer ticketCost;
        // The ad shows only when the ticket has a price and effective energy is below it. A null
        // ticket always hides it.
        if (ticket != null && ((ticketCost = UNBIND_TICKET_PRICES.get(ticket.type)) != null)
                && (_ctx.getPlayerObject().getEnergy(
                    _ctx.getClient().toServerTime(System.currentTimeMillis())) < ticketCost)) {
            depotWindow.setVisible(true);
        } else {
            depotWindow.setVisible(false);
        }
    }
    
    @Override
    protected final String getTicketError (ItemConfig.Ticket ticket)
    {
        // make sure the ticket for this rarity of item was selected
        if (ticket != null && selectedLevelItem != null) {
            ItemConfig.Original itemConfig = selectedLevelItem.getConfig(_ctx.getConfigManager());
            // The ticket type must equal the type mapped to the item's rarity. The check applies
            // only once an item is chosen.
            if (ticket.type != UNBIND_TICKETS_BY_LEVEL.get(itemConfig.rarity)) {
                return "e.invalid_ticket";
            }
        }
        return null;
    }
    
    protected final void reset ()
    {
        // The ticket is cleared first so that setLevelItem(null) cannot auto-select one.
        setSelectedTicket(null, null);
        // this calls refresh state too
        setLevelItem(null);
        refreshState();
    }
    
    protected final void setLevelItem (LevelItem item)
    {
        ItemConfig.Original itemConfig = (item == null) ? null :
            item.getConfig(_ctx.getConfigManager());
        
        // just return if the item is not unbindable
        if (itemConfig != null && itemConfig.rarity <= 0) {
            statusLabel.setStatus(_msgs.get("e.cannot_unbind"), true);
            return;
        }
        
        statusLabel.setText("");
        
        // remember the item and build its pill
        selectedLevelItem = item;
        Component pill = itemPill;
        
        if (item != null) {
            pill = ItemPanel.createItemPill(_ctx, item.getDisplayName(_ctx), itemConfig, item.getConfigReference(), item);
            // clicking the pill clears the selection
            ((ay) pill).addListener$77688d7e("entryselect", new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    setLevelItem(null);
                }
                
            });
        }
        
        currentItemPill.getParent().replace(currentItemPill, pill);
        currentItemPill = pill;
        
        // When an item is chosen with no owned ticket and no matching vendor ticket, the vendor
        // ticket for its rarity is picked. setSelectedTicket refreshes the state itself, hence the
        // return. An owned ticket is kept even if it doesn't match, and transmute then stays
        // disabled.
        if (selectedLevelItem != null && selectedItem == null &&
            ((selectedTicket == null) ||
                (UNBIND_TICKETS_BY_LEVEL.get(itemConfig.rarity) != selectedTicket.type))) {
            // set an unbind ticket for that rarity
            ItemConfig.Ticket ticket = getTicketForRarity(itemConfig.rarity);
            setSelectedTicket(ticket, null);
            return;
        }
        
        refreshState();
    }
    
    /**
     * Returns the right ticket for every rarity.
     */
    public final ItemConfig.Ticket getTicketForRarity(int rarity)
    {
        // This returns null when no config exists under the rarity's label.
        ItemConfig config = _ctx.getConfigManager().getConfig(
                ItemConfig.class, UNBIND_LABELS.get(rarity));
        return (config == null) ? null :
            (ItemConfig.Ticket)config.getOriginal(_ctx.getConfigManager());
    }
    
    @Override
    protected final void refreshState()
    {
        int energyRequired = 0;

        // Energy is charged only for a vendor ticket. An owned ticket costs 0, so the total shows
        // 0.
        if (selectedItem == null && selectedTicket != null) {
            energyRequired = UNBIND_TICKET_PRICES.get(selectedTicket.type);
        }
        
        totalLabel.setText(PseudoPlayer.formatAmount(energyRequired));

        // you're allowed to make the purchase with enough energy, an item, and the appropriate ticket for that item.
        transmuteButton.setEnabled(
                (selectedTicket != null) && (selectedLevelItem != null) &&
                (_ctx.getPlayerObject().getEnergy(_ctx.getClient().toServerTime(
                    System.currentTimeMillis())) >= energyRequired) &&
                // we can only perform this if we have a ticket for that kind of item
                (UNBIND_TICKETS_BY_LEVEL.get(selectedLevelItem.getConfig(_ctx.getConfigManager()).rarity) == selectedTicket.type));
    }
    
    @Override
    protected final void onTransmuteClicked()
    {
        // clear out the warning status
        statusLabel.setText("");
        
        // A confirmation is required when the item has a level above 0 or a difficulty multiplier
        // above 0. Otherwise the request is sent straight away.
        if (selectedLevelItem.getLevel() > 0 || 
                selectedLevelItem.getDifficultyMultiplier() > 0.0f) {
            // unbinding something that has any benefit to it is a serious matter. 
            // you must declare how much you care. :-]
            UnbindConfirmDialog dialog =
                new UnbindConfirmDialog(this, _ctx, "craft", "m.confirm_unbind_heat", "m.cancel", "m.ok",
                        ProjectXPrefs.ConfirmPrompt.UNBIND_HEAT);
            dialog.show();
            return;
        }

        // no serious danger, just punch it.
        requestUnbind();
    }
    
    /**
     * Opens the progress dialog and sends the unbind request to the server.
     */
    protected final void requestUnbind ()
    {
        CraftProgressDialog dialog = new CraftProgressDialog(_ctx, UnbindDialog.this);
        dialog.setTitle(_msgs.get("t.unbinding"));
        dialog.setSummary("m.summary_unbinding");

        // 0 is sent when the ticket was picked from the vendor list rather than owned.
        long ticketId = (selectedItem == null) ? 0 : selectedItem.getItemId();
        UnbindRequestListener listener = new UnbindRequestListener(this, _ctx, "craft", dialog);
        // The dialog is added before the request, so its timer is already running when the
        // response arrives.
        _ctx.getRoot().addWindow(dialog, true);
        dialogInfo.craftService.unbindItem(selectedLevelItem.getItemId(), ticketId, listener);
    }
    
    private UnbindDialogInfo dialogInfo;
    private DepotAdWidget depotWindow;
}
