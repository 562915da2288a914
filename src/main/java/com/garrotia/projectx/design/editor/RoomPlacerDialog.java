package com.garrotia.projectx.design.editor;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Toggle;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ClientPanel.ItemListEntry;
import com.garrotia.projectx.client.ClientPanel.ItemSource;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.craft.accessory.CraftPanel;
import com.garrotia.projectx.craft.accessory.CraftProgressDialog;
import com.garrotia.projectx.design.data.DesignCodes;
import com.garrotia.projectx.design.data.RoomDialogInfo;
import com.garrotia.projectx.design.data.RoomItem;
import com.garrotia.projectx.design.data.RoomLocationInfo;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.ItemPropertyConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.List;

/**
 * Displays the window for purchasing a room.
 */
public final class RoomPlacerDialog extends CraftPanel
    implements DesignCodes
{
    /**
     * A panel for listing the rooms.
     */
    public class RoomListPanel extends CraftPanel.Delegate
    {
        public RoomListPanel (ProjectXContext ctx, RoomPlacerDialog placer)
        {
            super(ctx, placer);
            setTitle(ctx.xlate("design", "t.room_list"));
        }

        @Override // documentation inherited
        protected void buildGroups (List<ItemListEntry<? extends ItemSource>> list)
        {
            // The groups are listed in the order added: available, current, then used.
            ticketGroup = createGroup("h.avail_rooms");
            currentRoomGroup = createGroup("h.current_room");
            usedRoomsGroup = createGroup("h.used_rooms");
            list.add(ticketGroup);
            list.add(currentRoomGroup);
            list.add(usedRoomsGroup);
        }

        /**
         * Creates an open ticket group with the given translation key.
         */
        private ItemListEntry<RoomDialogEntry> createGroup (String key)
        {
            ItemListEntry<RoomDialogEntry> group = new ItemListEntry<RoomDialogEntry>();
            group.name = MessageBundle.qualify("design", key);
            group.icon = ItemCodes.Group.TICKET.getIcon();
            group.open = true;
            return group;
        }

        @Override // documentation inherited
        protected void populateRows (List<ItemListEntry<? extends ItemSource>> list)
        {
            // Only the current and used groups are emptied in this method; ticketGroup is refilled
            // below without being cleared here.
            currentRoomGroup.items.clear();
            super.populateRows(list);
            usedRoomsGroup.items.clear();
            // One counter is shared by all groups, so keys are unique across them. Three rooms get
            // keys 0, 1 and 2, however they split among the groups.
            int uidx = 0;
            for (RoomItem roomItem : _roomInfo.availableRooms) {
                boolean isCurrent = roomItem.equals(_roomInfo.room);
                boolean isUsed = _roomInfo.usedRooms.contains(roomItem);
                RoomDialogEntry room = new RoomListEntry(
                    getTicketForRoom(roomItem), isCurrent, isUsed);

                // populate the item lists
                ItemListEntry<RoomDialogEntry> group;
                // Current takes precedence over used, so a room that is both goes into
                // currentRoomGroup.
                if (isCurrent) {
                    group = currentRoomGroup;
                } else if (isUsed) {
                    group = usedRoomsGroup;
                } else {
                    group = ticketGroup;
                }
                group.items.put(uidx++, room);
            }
        }

        public class RoomListEntry extends RoomDialogEntry
        {
            public RoomListEntry (ItemConfig.Ticket ticket,
                boolean currentRoom, boolean used)
            {
                super(ticket);
                isCurrentRoom = currentRoom;
                isUsedRoom = used;
            }

            @Override
            public ay createEntryComponent ()
            {
                ay pill =
                    ItemPanel.createItemPill(_ctx, getName(), ticket, null,
                        null, isCurrentRoom, false, false);
                Toggle selectBox = (Toggle)pill.getComponent("entryselect");
                // Only the current room's box starts ticked.
                selectBox.setSelected(isCurrentRoom);
                // Only rooms that are neither current nor used get an enabled box and a selection
                // listener.
                boolean enabled = !isUsedRoom && !isCurrentRoom;
                selectBox.setEnabled(enabled);
                if (enabled) {
                    selectBox.addListener(new ActionListener2() {
                        public void actionPerformed (ActionEvent e) {
                            RoomPlacerDialog.this.setSelectedTicket(ticket,
                                null);
                        }
                    });
                }
                return pill;
            }

            /**
             * A flag indicating if this room is currently equipped in the
             * scene.
             */
            protected boolean isCurrentRoom;

            /**
             * A flag indicating if this room is already in use.
             */
            protected boolean isUsedRoom;
        }

        /** The current room group. */
        protected ItemListEntry<RoomDialogEntry> currentRoomGroup;

        /** The used rooms group. */
        protected ItemListEntry<RoomDialogEntry> usedRoomsGroup;
    }

    /**
     * Creates a new placer panel.
     * @param roomInfo The room dialog info.
     */
    public RoomPlacerDialog (
        final ProjectXContext ctx, final SceneView sceneView,
        final RoomDialogInfo roomInfo)
    {
        // create the interface from a prepared file
        super(ctx, sceneView, "ui/design/room/placer_interface_withportrait.dat", roomInfo);
        // Only the service and the location info are kept from roomInfo.
        roomService = roomInfo.roomService;
        _roomInfo = roomInfo.info;
        _interface.setText("title", ctx.xlate("design", "t.room_placer"));

        // add the extra interface, if any
        if (_roomInfo.extraInterface != null) {
            // The extra interface is added to the "cart" container only when one is configured.
            Container cart = (Container)getComponent("cart");
            cart.add(new ConfigurableWidget(ctx, _roomInfo.extraInterface));
        }

        // initialize the button and total
        refreshState();
    }

    @Override
    protected ArsenalPanel createArsenalPanel ()
    {
        // This panel has no arsenal panel.
        return null;
    }

    @Override
    protected Delegate createVendorPanel ()
    {
        return new RoomListPanel(_ctx, this);
    }

    @Override
    protected boolean selectItem (Item item)
    {
        // Items are never selected here; selection goes only through setSelectedTicket from a room
        // entry.
        return false;
    }

    @Override
    protected void refreshState ()
    {
        transmuteButton.setText(_ctx.xlate("design", "b.buy_room"));
        // Buying is enabled only while a ticket is selected.
        transmuteButton.setEnabled(selectedTicket != null);
        // The total shows 0 when no ticket is selected or it has no item props.
        totalLabel.setText(PseudoPlayer.formatPrice(getBuyPrice()));
    }

    /**
     * Checks if the given ticket is a valid one to select.  You cannot
     * buy the current room.
     * @param ticket The ticket to check.
     * @return {@code null} if the ticket can be selected.  Otherwise
     * returns a suggested status message saying why the ticket cannot be
     * selected.
     */
    @Override
    protected String getTicketError (ItemConfig.Ticket ticket)
    {
        // Tickets are compared by reference, so this matches only when getTicketForRoom resolves
        // the current room to the same instance.
        if (ticket == getTicketForRoom(_roomInfo.room)) {
            return MessageBundle.qualify("design", "e.current_room");
        } else {
            return super.getTicketError(ticket);
        }
    }

    @Override
    protected void onTransmuteClicked ()
    {
        new ConfirmDialog(_ctx, "design", "m.room_install_warning",
            "m.cancel", "m.ok", ProjectXPrefs.ConfirmPrompt.INSTALL_ROOM)
        {
            @Override
            protected void onConfirmed ()
            {
                buyRoom();
            }
        }.show();
    }

    /**
     * Requests to buy a room.
     */
    protected void buyRoom ()
    {
        // find out which room is to be purchased/modified
        RoomItem room = null;
        // Rooms are matched by ticket reference. If none matches, room stays null and null is
        // still sent to the service.
        for (RoomItem thatRoom : _roomInfo.availableRooms) {
            if (selectedTicket == getTicketForRoom(thatRoom)) {
                room = thatRoom;
                break;
            }
        }
        // A final copy is made so the anonymous listener below can capture it.
        final RoomItem chosenRoom = room;

        // The price is recomputed from the selected ticket when the request is sent.
        roomService.buyRoom(_roomInfo.location, chosenRoom, getBuyPrice(),
            new ButtonSet(_ctx, statusLabel, "design")
            {
                @Override
                public void handleResult (Object result)
                {
                    super.handleResult(result);
                    showRoomAdded(chosenRoom);
                }
            }.disabling(transmuteButton));
    }

    /**
     * Shows the room added.
     * @param room The newly added room.
     */
    protected void showRoomAdded (final RoomItem room)
    {
        CraftProgressDialog d = new CraftProgressDialog(_ctx, 200L) {
            @Override
            protected void updateResult ()
            {
                resultItem = new Item(new ConfigReference<ItemConfig>(room.getTicketName()));
                iconComponent = createItemIcon(resultItem, iconComponent, true);
                // The status label is cleared once the result icon is shown.
                statusLabel.setStatus("", false);
            }

            @Override
            protected void wasRemoved ()
            {
                super.wasRemoved();
                // Closing the progress dialog also dismisses this placer.
                RoomPlacerDialog.this.dismiss();
            }
        };
        _ctx.getRoot().addWindow(d, true);
        // The progress window is added first, then given its result text.
        d.setResult(0L, _ctx.xlate("design", "m.room_added"));
    }

    /**
     * Gets the ticket resolved given the room and ticket config manager info.
     * @param room The room to find the ticket for.
     * @return The config ticket.
     */
    protected ItemConfig.Ticket getTicketForRoom (RoomItem room)
    {
        ConfigManager cfgmgr = _ctx.getConfigManager();
        ItemConfig config = cfgmgr
            .getConfig(ItemConfig.class, room.getTicketName());
        // If the ticket name has no config, the call on config throws. A resolved original that is
        // not a Ticket fails the cast.
        return (ItemConfig.Ticket)config.resolveOriginal(cfgmgr);
    }

    /**
     * Gets the buy price of the selected ticket.
     * @return The buy price value.
     */
    private int getBuyPrice ()
    {
        // The price is 0 when no ticket is selected or the ticket has no item props.
        if (selectedTicket != null) {
            ConfigManager cfgmgr = _ctx.getConfigManager();
            ItemPropertyConfig.ItemProps props = selectedTicket.getItemProps(cfgmgr);
            if (props != null) {
                return props.buyPrice;
            }
        }
        return 0;
    }


    /** The room service. */
    private RoomService roomService;

    /** The room location info. */
    protected RoomLocationInfo _roomInfo;
}
