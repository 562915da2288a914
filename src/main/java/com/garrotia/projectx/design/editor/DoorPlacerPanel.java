/*
 * Lists a room's available doors and lets the player buy one. The inner DoorListPanel fills the
 * vendor side with one entry per door ticket, and choosing a door that is not installed passes its
 * ticket to setSelectedTicket. refreshState enables the buy button only when a ticket is selected
 * and shows its buy price. The button opens a DoorInstallPrompt that calls purchaseDoor. That
 * method maps the ticket back to a DoorItem and calls roomService.buyDoor, and the listener's
 * callback runs installDoor, whose progress dialog dismisses this panel once it is removed.
 */
package com.garrotia.projectx.design.editor;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ClientPanel.ItemListEntry;
import com.garrotia.projectx.client.ClientPanel.ItemSource;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.craft.accessory.CraftPanel;
import com.garrotia.projectx.craft.accessory.CraftProgressDialog;
import com.garrotia.projectx.design.data.DesignCodes;
import com.garrotia.projectx.design.data.DoorItem;
import com.garrotia.projectx.design.data.RoomDialogInfo;
import com.garrotia.projectx.design.data.RoomLocationInfo;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.ItemPropertyConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.N;

import java.util.List;

/**
 * Lists the doors available for a room and allows the player to buy one.
 */
public final class DoorPlacerPanel extends CraftPanel
    implements DesignCodes
{
    /**
     * Creates a new door placer panel.
     */
    public DoorPlacerPanel (ProjectXContext ctx, SceneView view, RoomDialogInfo data)
    {
        super(ctx, view,
            "ui/design/room/placer_interface_withportrait.dat", data);
        // roomInfo is read later by populateRows and purchaseDoor.
        roomService = data.roomService;
        roomInfo = data.info;

        // update the heading text.
        _interface.setText("title", ctx.xlate("design", "t.door_placer"));

        // add the extra interface to the cart area.
        if (roomInfo.extraInterface != null) {
            ((Container)getComponent("cart")).add(
                new ay(ctx, roomInfo.extraInterface));
        }

        // With no ticket selected, this disables the button and getBuyPrice shows a price of 0.
        refreshState();
    }

    @Override // documentation inherited
    protected final ArsenalPanel createArsenalPanel ()
    {
        // No arsenal panel is created for this placer.
        return null;
    }

    @Override // documentation inherited
    protected final CraftPanel.Delegate createVendorPanel ()
    {
        // The vendor side holds the door list rather than items.
        return new DoorListPanel(_ctx, this);
    }

    @Override // documentation inherited
    protected final boolean selectItem (Item item)
    {
        // Every item is refused here; doors are chosen through DoorEntry's checkbox instead.
        return false;
    }

    @Override // documentation inherited
    protected final void refreshState ()
    {
        transmuteButton.setText(_ctx.xlate("design", "b.buy_door"));
        // Buying needs a selected ticket.
        transmuteButton.setEnabled(selectedTicket != null);

        // update buy price
        totalLabel.setText(PseudoPlayer.formatPrice(getBuyPrice()));
    }

    @Override // documentation inherited
    protected final void onTransmuteClicked ()
    {
        // display a confirmation dialog
        DoorInstallPrompt prompt = new DoorInstallPrompt(
            this, _ctx, "design", "m.door_install_warning", "m.cancel",
            "m.ok", ProjectXPrefs.ConfirmPrompt.INSTALL_DOOR);
        // Purchasing waits for the prompt, whose sl override calls purchaseDoor.
        prompt.show();
    }

    /**
     * Purchases the currently selected door and, if successful, installs it.
     * This function is invoked by the {@link DoorInstallPrompt}.
     */
    protected final void purchaseDoor ()
    {
        // get the selected door.
        DoorItem door = null;
        // Doors are matched by reference against the ticket findTicket resolves for each
        // candidate, the same call that built the list entries. If nothing matches, door stays
        // null and null is what buyDoor receives.
        for (DoorItem candidate : roomInfo.availableDoors) {
            if (selectedTicket == findTicket(candidate)) {
                door = candidate;
                break;
            }
        }
        // A final copy lets the anonymous listener below use the door.
        final DoorItem selectedDoor = door;

        ButtonSet listener = new ButtonSet(_ctx, statusLabel, "design") {
            @Override
            public final void ag (Object result) {
                // The listener's ag override installs the door that was bought.
                installDoor(selectedDoor);
            }
        };
        // The price is read again at call time from the current selection.
        roomService.buyDoor(roomInfo.location, selectedDoor, getBuyPrice(), listener.disabling(transmuteButton));
    }

    /**
     * Installs a new door; that is, it shows a progress bar and dismisses this panel.
     */
    protected final void installDoor (DoorItem door)
    {
        final DoorItem selectedDoor = door;
        CraftProgressDialog dialog = new CraftProgressDialog(_ctx, 200L) {
            @Override
            protected final void updateResult () {
                // The result icon is built from an Item made from the door's ticket name, and the
                // status label is cleared.
                resultItem = new Item(new ConfigReference<ItemConfig>(
                    selectedDoor.getTicketName()));
                iconComponent = createItemIcon(resultItem, iconComponent, true);
                statusLabel.setStatus("", false);
            }
            @Override
            protected final void wasRemoved () {
                super.wasRemoved();
                // This panel is dismissed only when the progress dialog itself is removed, so it
                // stays up while the dialog shows.
                DoorPlacerPanel.this.dismiss();
            }
        };
        _ctx.getRoot().addWindow(dialog, true);
        // The dialog is given 0L and the "door changed" message.
        dialog.setResult(0L, _ctx.xlate("design", "m.door_changed"));
    }

    /**
     * Resolves the original <code>Ticket</code> of the given door.
     */
    protected final ItemConfig.Ticket findTicket (DoorItem door)
    {
        // resolve the original
        ItemConfig config = _ctx.getConfigManager().c(
            ItemConfig.class, door.getTicketName());
        // The original config is cast to Ticket, so a door whose ticket name resolves to another
        // ItemConfig type throws ClassCastException.
        return (ItemConfig.Ticket)config.resolveOriginal(_ctx.getConfigManager());
    }

    /**
     * Returns the selected ticket's buy price, or 0 when there is no ticket or it has no item
     * props.
     */
    private int getBuyPrice ()
    {
        if (selectedTicket != null) {
            ItemPropertyConfig.ItemProps props =
                selectedTicket.getItemProps(_ctx.getConfigManager());
            if (props != null) {
                return props.buyPrice;
            }
        }
        return 0;
    }

    /** The room service. */
    private RoomService roomService;

    /** Information about the current location. */
    protected RoomLocationInfo roomInfo;

    /** The door list panel. */
    public final class DoorListPanel extends CraftPanel.Delegate
    {
        public DoorListPanel (ProjectXContext ctx, DoorPlacerPanel parent)
        {
            super(ctx, parent);
            setTitle(ctx.xlate("design", "t.door_list"));
        }

        @Override // documentation inherited
        protected final void buildGroups (
                List<ItemListEntry<? extends ItemSource>> entries)
        {
            super.buildGroups(entries);
            // The ticket group is renamed to the doors heading after the base groups are built.
            ticketGroup.name = N.I("design", "h.doors");
        }

        @Override // documentation inherited
        protected final void populateRows (
                List<ItemListEntry<? extends ItemSource>> entries)
        {
            super.populateRows(entries);

            // add an entry for each door
            int index = 0;
            // Entries are keyed 0, 1, 2 and so on in availableDoors order, and a door equal to
            // roomInfo.door is flagged as the installed one.
            for (DoorItem door : roomInfo.availableDoors) {
                // check if this door is active
                boolean active = door.equals(roomInfo.door);

                // create an entry from the corresponding ticket
                DoorEntry doorEntry = new DoorEntry(
                    getPlacer().findTicket(door), active);
                ticketGroup.items.put(index++, doorEntry);
            }

        }

        final DoorPlacerPanel getPlacer ()
        {
            // Lets the nested entries reach the outer placer.
            return DoorPlacerPanel.this;
        }

        /**
         * An entry for a door.
         */
        public final class DoorEntry extends RoomDialogEntry
        {
            public DoorEntry (ItemConfig.Ticket ticket, boolean active)
            {
                super(ticket);
                // The installed flag is kept as owned and drives the checkbox state below.
                owned = active;
            }

            @Override // documentation inherited
            public final ay createEntryComponent ()
            {
                ay widget = ItemPanel.createItemPill(
                    DoorListPanel.this._ctx, getName(), ticket, null,
                    null, owned, false, false);
                final CheckBox toggle = (CheckBox)widget.getComponent(
                    "entryselect");
                toggle.setSelected(owned);
                // The installed door shows as checked but is disabled and gets no listener.
                toggle.setEnabled(!owned);  // the installed door cannot be selected.
                if (!owned) {
                    toggle.addListener$2eebd3b8(new com.garrotia.opengl.gui.event.ActionListener()
                    {
                        // Keeps the entry so the listener can reach its ticket and, through
                        // getList and getPlacer, the placer.
                        private DoorEntry entry = DoorEntry.this;
                        public final void actionPerformed (
                            ActionEvent event)
                        {
                            // Selecting an entry passes its ticket to the placer's setSelectedTicket.
                            entry.getList().getPlacer().setSelectedTicket(
                                entry.ticket, null);
                        }
                    });
                }
                return widget;
            }

            /** Whether this door is active. */
            private boolean owned;

            /**
             * Gives the anonymous listener a path to the enclosing list panel.
             */
            final DoorListPanel getList ()
            {
                return DoorListPanel.this;
            }

        }

    }

}
