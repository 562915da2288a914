package com.garrotia.projectx.craft.accessory;

import com.samskivert.util.ArrayUtil;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.projectx.client.ClientPanel;
import com.garrotia.projectx.client.PortraitDialog;
import com.garrotia.projectx.client.PreviewPanel;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.SidePanelWindow;
import com.garrotia.projectx.craft.data.CraftConstants;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.PortraitDialogInfo;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ArsenalWindow;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.client.InventoryItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.List;

/**
 * The base class for the crafting dialogs that pair an item with a ticket.
 */
public abstract class CraftPanel extends PortraitDialog
    implements ActionListener, AttributeChangeListener, CraftConstants, InventoryItemPanel.ItemCallback
{
    /**
     * The interface layout must provide "transmute", "ticket_pill", "item_pill",
     * "totalRow/total_cart", "status", "slots" and "lock1" through "lock4", because each one is
     * looked up and cast here.
     */
    public CraftPanel(ProjectXContext ctx, SceneView view, String xml, PortraitDialogInfo plinkie)
    {
        super(ctx, view, xml, plinkie);
        _msgs = ctx.getMessageManager().getBundle("craft");
        
        applyPortrait(_msgs, plinkie);

        _interface.addListener$77688d7e("dismiss", dismissListener());
        
        transmuteButton = (Button) getComponent("transmute");
        // Transmute starts disabled. Only a subclass's refreshState turns it on, once a valid item
        // and ticket are chosen.
        transmuteButton.setEnabled(false);
        transmuteButton.addListener$2eebd3b8(this);

        // The current pills start out as the default ones. The defaults are kept so that clearing
        // a selection can swap them back into the layout.
        currentTicketPill = ticketPill = getComponent("ticket_pill");
        currentItemPill = itemPill = getComponent("item_pill");

        ticketPill.setEnabled(false);
        itemPill.setEnabled(false);
        
        totalLabel = (Label) getComponent("totalRow/total_cart");
        statusLabel = (StatusLabel) getComponent("status");
        slotsContainer = (Container) getComponent("slots");
        // Exactly four lock buttons are looked up, named lock1 to lock4. This panel listens to
        // each one so that actionPerformed can route their clicks.
        lockButtons = new CheckBox[4];
        for (int ii = 0; ii < lockButtons.length; ii++) {
            lockButtons[ii] = (CheckBox) getComponent("lock" + (ii + 1));
            lockButtons[ii].addListener$2eebd3b8(this);
        }
        
    }
    /**
     * handles the actions.
     */
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == transmuteButton) {
            onTransmuteClicked();
        } else if (ArrayUtil.indexOf(lockButtons, source) != -1) {
            onLockClicked();
        }
    }
    
    /**
     * We must listen for attribute changes to know if it's time to update our display
     * and state ( energy or crowns change. ).
     */
    public final void attributeChanged (AttributeChangedEvent event)
    {
        String name = event.getName();
        // Only energy and crowns changes matter here, and both just recompute the totals and the
        // transmute state.
        if (name.equals("energy")) {
            refreshState();
        } else if (name.equals("crowns")) {
            refreshState();
        }
    }
    
    /**
     * Called when a player selects an item
     */
    public final void onItemChosen (Item item)
    {
        // This is a no-op when createArsenalPanel returned null or the panel has been removed,
        // because in both cases no arsenal window is held.
        if (arsenalDialog != null) {
            arsenalDialog.showItem(item);
        }
    }
    
    /**
     * Listens to the player object and opens the arsenal and vendor windows.
     */
    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        
        // The listener is removed again in wasRemoved, so attributeChanged only fires while the
        // panel is shown.
        _ctx.getPlayerObject().addListener(this);
        
        final ArsenalPanel arsenalPanel = createArsenalPanel();
        if (arsenalPanel != null) {
            arsenalDialog = new ArsenalWindow(_ctx) {
                @Override
                protected final ArsenalPanel createArsenalPanel() {
                    return arsenalPanel;
                }                
            };
            arsenalDialog.show();
        }
        
        // initialize the vendor window on the next frame
        _ctx.getClient().getRunQueue().postRunnable(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    initVendorDialog();
                    
                    // start them out with the last item
                    PlayerObject self = _ctx.getPlayerObject();
                    if (self.pendingItem != null) {                        
                        selectItem(self.pendingItem);
                        self.pendingItem = null;
                    }
                }
            }
        });
    }
    
    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        
        _ctx.getPlayerObject().removeListener(this);
        
        // The reference is dropped so that later onItemChosen calls do nothing.
        if (arsenalDialog != null && arsenalDialog.isShowing()) {
            arsenalDialog.dismiss();
        }
        arsenalDialog = null;
        
        if (vendorDialog != null && vendorDialog.isAdded()) {
            vendorDialog.dismiss();
        }
    }

    /**
     * Creates the panel that will display the arsenal inventory.
     */
    protected abstract ArsenalPanel createArsenalPanel();
    
    /**
     * Creates the panel that lists the tickets on offer.
     */
    protected abstract CraftPanel.Delegate createVendorPanel();
    
    /**
     * Initializes the vendor window.
     */
    protected final void initVendorDialog ()
    {
        // While the panel is added, closing the vendor window closes the whole panel, so neither
        // window is left on its own. Once the panel is gone, only this window closes.
        vendorDialog = new SidePanelWindow<CraftPanel.Delegate>(_ctx, false) {
            @Override
            public final CraftPanel.Delegate createContents (ProjectXContext ctx) {
                return createVendorPanel();
            }
            @Override
            public final void dismiss ()
            {
                if (CraftPanel.this.isAdded()) {
                    CraftPanel.this.dismiss();
                } else {
                    super.dismiss();
                }
            }            
        };
    }

    /**
     * Called when the player selects an item from the arsenal window, or an item picker panel.
     */
    protected abstract boolean selectItem(Item item);
    
    /**
     * Updates the pill in the crafting panel that shows the selected ticket.
     */
    protected void setSelectedTicket(ItemConfig.Ticket ticket, Item item) {
        // The check runs before anything changes. A rejected ticket leaves the previous selection
        // and pill in place and only shows the error.
        String error = getTicketError(ticket);
        if (error != null) {
            statusLabel.setStatus(_msgs.xlate(error), true);
            return;
        }
        
        // A null ticket restores the default pill. Clicking a selected ticket's pill clears the
        // selection by calling back with nulls.
        Component pill = ticketPill;
        if (ticket != null) {
            pill = createTicketPill(ticket.getDisplayName(_ctx, null), ticket);
            
            ((ay) pill).addListener$77688d7e("entryselect", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setSelectedTicket(null, null);
                }               
            });
        }
        
        // The pill is swapped in its parent so it keeps its place in the layout. currentTicketPill
        // must always track what is in the tree, or the next replace will miss.
        currentTicketPill.getParent().replace(currentTicketPill, pill);
        currentTicketPill = pill;
        
        selectedTicket = ticket;
        selectedItem = item;
        
        // This runs after both fields are set, because refreshState reads them.
        refreshState();
        
        statusLabel.setText("");
    }

    /**
     * Creates a pill visually representing a selected ticket.
     */
    protected Component createTicketPill (String name, ItemConfig.Ticket ticket)
    {
        return ItemPanel.createItemPill(_ctx, name, ticket, null, null);
    }
    
    /**
     * Called from {@link #setSelectedTicket(ItemConfig.Ticket, Item)}. If an error string is
     * returned, the ticket will be considered invalid and the panel will display the error.
     * 
     * @param ticket the ticket that is being set
     * 
     * @return an error code for the reason this ticket isn't valid, or <code>null</code> if
     *         the ticket can be selected.
     */
    protected String getTicketError(ItemConfig.Ticket ticket) {
        // By default every ticket is accepted.
        return null;
    }
    
    /**
     * Updates the UI state after a change has been made.
     */
    protected abstract void refreshState();
    
    /**
     * Called when the transmute button is clicked.
     */
    protected abstract void onTransmuteClicked();
    
    /**
     * Called when a lock button is clicked.
     */
    protected void onLockClicked ()
    {
        // override me
    }

    /**
     * A component that can be embedded into an interface window that provides a means for
     * selecting a ticket.
     */
    public class Delegate extends PreviewPanel
        implements CraftConstants, ItemCodes
    {
        /**
         * An entry in the ticket list.
         */
        public class RoomDialogEntry
            implements ClientPanel.ItemSource
        {
            public ItemConfig.Ticket ticket;
            
            public RoomDialogEntry (ItemConfig.Ticket ticket)
            {
                this.ticket = ticket;
            }
            
            public final String getName()
            {
                return ticket.getDisplayName((ProjectXContext) _ctx, null);
            }
            
            public int compareTo (ClientPanel.ItemSource other)
            {
                // we'll add them in the right order, don't sort
                return 0;
            }            
            public ay createEntryComponent()
            {
                ay w = ItemPanel.createItemPill(_ctx, getName(), ticket, null, null);
                // A vendor entry selects its ticket with no backing inventory item.
                w.addListener$77688d7e("entryselect", new ActionListener() {
                    public void actionPerformed (ActionEvent event) {
                        setSelectedTicket(ticket, null);
                    }
                });
                
                return w;
            }
            public ay createComponent2 ()
            {
                return createEntryComponent();
            }
            public final int getHeight()
            {
                return 44; // pill height
            }
        }
        
        public Delegate(ProjectXContext ctx, CraftPanel dialog)
        {
            super(ctx, new ClientPanel.PanelConfig(false));
            // The title comes from the outer panel's craft bundle.
            this.setTitle(_msgs.get("t.vendor"));
        }
        
        @Override
        protected final String getMessageBundleName()
        {
            return "item";
        }

        @Override
        protected final void onGroupsChanged()
        {
        }

        @Override
        protected final void prepareGroup()
        {
        }

        @Override
        protected void buildGroups(java.util.List<ClientPanel.ItemListEntry<? extends ClientPanel.ItemSource>> groups)
        {
            // The group starts expanded. Here populateRows only empties it, and subclasses fill
            // it.
            ticketGroup = new ClientPanel.ItemListEntry<RoomDialogEntry>();
            ticketGroup.name = Group.TICKET.toString();
            ticketGroup.icon = Group.TICKET.getIcon();
            ticketGroup.open = true;
            groups.add(ticketGroup);
        }

        @Override
        protected void populateRows(java.util.List<ClientPanel.ItemListEntry<? extends ClientPanel.ItemSource>> rows)
        {
            ticketGroup.items.clear();
        }
        
        @Override
        public void onPreview()
        {
            // noop
        }
        
        protected ClientPanel.ItemListEntry<RoomDialogEntry> ticketGroup;
    }
    
    protected MessageBundle _msgs;
    
    /** The button to start crafting */
    protected Button transmuteButton;
    
    /** The currently shown ticket pill */
    private Component currentTicketPill; 
    /** The currently shown item pill */
    protected Component currentItemPill;
    /** The default ticket pill */
    private Component ticketPill;
    /** The default item pill */
    protected Component itemPill;
    
    /** The arsenal window */
    private ArsenalWindow arsenalDialog;
    /** The vendor window listing the tickets on offer. */
    protected SidePanelWindow<CraftPanel.Delegate> vendorDialog;

    /** The inventory item backing the selected ticket, if any. */
    protected Item selectedItem;
    /** The level item being worked on. */
    protected LevelItem selectedLevelItem;
    /** The currently selected ticket. */
    protected ItemConfig.Ticket selectedTicket;
    
    /** The status label. */
    protected StatusLabel statusLabel;
    
    /** The total cost label. */
    protected Label totalLabel;

    /** The container that contains the slot renderables */
    protected Container slotsContainer;
    
    /** The lock toggle buttons. */
    protected CheckBox[] lockButtons;
}
