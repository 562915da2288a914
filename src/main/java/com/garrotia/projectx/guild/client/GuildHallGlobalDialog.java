/*
 * Lets a guild choose and buy a hall global, such as a theme or environment, from a list of ticket
 * items. The constructor collects the ticket configs that match the hall's global type and are
 * unlocked by its expansions, then sorts them. The GlobalItemsPanel delegate shows these tickets
 * as pills whose checkboxes call setSelectedTicket. refreshState prices the selected ticket.
 * Clicking the buy button may first show a confirmation; confirmPurchase then sends installGlobal,
 * and on result purchaseTicket shows a progress dialog whose removal dismisses this dialog. The
 * tickets list is shared by the constructor, confirmPurchase and the panel rows.
 */
package com.garrotia.projectx.guild.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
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
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.craft.accessory.CraftPanel;
import com.garrotia.projectx.craft.accessory.CraftProgressDialog;
import com.garrotia.projectx.guild.Log;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.guild.data.HallGlobalDialogInfo;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.ItemPropertyConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.N;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Dialog for guild hall global item activation.
 */
public final class GuildHallGlobalDialog extends CraftPanel
    implements GuildCodes
{
    public GuildHallGlobalDialog (
        ProjectXContext ctx, SceneView view, HallGlobalDialogInfo hallInfo)
    {
        // The type name picks both the layout and typeKey: a THEME type loads
        // ui/guild/theme_withportrait.dat and gives typeKey "theme".
        super(ctx, view, "ui/guild/" + hallInfo.type.name().toLowerCase() + "_withportrait" +
                ".dat", hallInfo);
        this.hallInfo = hallInfo;

        typeKey = hallInfo.type.name().toLowerCase();

        _interface.setText("title",
                ctx.xlate("guild", "t.global_" + typeKey));

        // show the guild funds
        Container cont = (Container)_interface.getComponent("cart");
        cont.add(new ay(ctx, "ui/guild/parts/interface_guildfunds.dat"));

        // Figure out which tickets should be choosable
        ConfigManager cfgmgr = _ctx.getConfigManager();
        String ticketPrefix = this.hallInfo.type.getTicketPrefix();
        for (Iterator<?> iter = cfgmgr.am(ItemConfig.class).gI().iterator(); iter.hasNext();) {
            ItemConfig item = (ItemConfig)iter.next();
            // Only creatable items whose name starts with the type's ticket prefix are considered;
            // all others are skipped before the cast below.
            if (!item.creatable || !item.getName().startsWith(ticketPrefix)) {
                continue;
            }
            ItemConfig.GuildHallGlobalTicket ticket =
                    (ItemConfig.GuildHallGlobalTicket)item.resolveOriginal(cfgmgr);
            // A ticket is offered only if the hall's current expansions unlock it.
            if (ticket.isUnlocked(this.hallInfo.expansions)) {
                tickets.add(new TicketOption(item.getName(), ticket));
            }
        }
        // Sorting here fixes the row order later used by populateRows; see TicketOption.compareTo
        // for the order.
        Collections.sort(tickets);

        // Sets the buy button text and the total for whatever ticket is selected at construction.
        refreshState();
    }

    @Override
    protected ArsenalPanel createArsenalPanel () {
        // no arsenal panel needed
        return null;
    }

    @Override
    protected CraftPanel.Delegate createVendorPanel ()
    {
        return new GlobalItemsPanel(_ctx, this);
    }

    @Override
    protected boolean selectItem (Item item)
    {
        // Returns false for every item; tickets are picked through their row checkboxes instead.
        return false;
    }

    @Override
    protected void refreshState ()
    {
        transmuteButton.setText(_ctx.xlate("guild", "b.buy_" + typeKey));
        // Buying is possible only while a ticket is selected.
        transmuteButton.setEnabled(selectedTicket != null);

        ItemPropertyConfig.ItemProps props;
        // The total is the selected ticket's buyPrice, or 0 when nothing is selected or its props
        // are null. props is assigned inside the condition so the lookup happens only once.
        totalLabel.setText(PseudoPlayer.formatCrowns(selectedTicket != null &&
            (props = selectedTicket.getItemProps(_ctx.getConfigManager())) != null ?
                props.buyPrice : 0));
    }

    @Override
    protected void onTransmuteClicked ()
    {
        // If we're changing, we warn the user.
        final ProjectXPrefs.ConfirmPrompt prompt;
        // Only THEME and ENVIRONMENT have a prompt; any other type logs a warning and buys without
        // asking.
        switch (hallInfo.type) {
        case THEME:
            prompt = ProjectXPrefs.ConfirmPrompt.INSTALL_THEME;
            break;

        case ENVIRONMENT:
            prompt = ProjectXPrefs.ConfirmPrompt.INSTALL_ENVIRONMENT;
            break;

        default:
            Log.log.warning("No prompt for type");
            confirmPurchase();
            return;
        }

        // The message key is built from typeKey, for example m.theme_change_warning.
        new ConfirmDialog(_ctx, "guild", "m." + typeKey + "_change_warning",
            "m.cancel", "m.ok", prompt) {
            @Override protected void onConfirm () {
                confirmPurchase();
            }
        }.show();
    }

    /**
     * Confirm that the user wants to purchase the current ticket.
     */
    protected void confirmPurchase ()
    {
        // Finds the option whose ticket is the very same object as selectedTicket, so that its
        // itemName can be sent.
        TicketOption match = null;
        for (TicketOption candidate : tickets) {
            if (candidate.ticket == selectedTicket) {
                match = candidate;
                break;
            }
        }
        final TicketOption option = match;
        // The result handler goes straight to purchaseTicket with the matched option;
        // transmuteButton is added to this handler.
        ButtonSet handler = new ButtonSet(_ctx, statusLabel, "guild") {
            @Override
            public void handleResult (Object result) {
                purchaseTicket(option);
            }
        }.add(transmuteButton);
        GuildService gserv = _ctx.getClient().getService(GuildService.class);
        gserv.installGlobal(hallInfo.guildId, hallInfo.type, option.itemName, handler);
    }

    /**
     * Exchange the current ticket.
     */
    protected void purchaseTicket (final TicketOption option)
    {
        // The progress dialog is built with 200L. Its updateResult builds the new item from the
        // ticket name for the icon and clears the status. Its removal also dismisses this dialog,
        // so closing the progress window ends the whole flow.
        CraftProgressDialog progress = new CraftProgressDialog(_ctx, 200L) {
            @Override
            protected void updateResult () {
                resultItem = new Item(new ConfigReference<ItemConfig>(option.itemName));
                iconComponent = createItemIcon(resultItem, iconComponent, true);
                statusLabel.setStatus("", false);
            }
            @Override
            protected void wasRemoved () {
                super.wasRemoved();
                GuildHallGlobalDialog.this.dismiss();
            }
        };
        _ctx.getRoot().addWindow(progress, true);
        // setResult receives 0L and the type's added message, for example m.theme_added.
        progress.setResult(0L, _ctx.xlate("guild", "m." + typeKey + "_added"));
    }

    /**
     * A model class for the mappings between all possible tickets and the unlock
     * levels on those tickets.
     */
    public static final class TicketOption
        implements Comparable
    {
        /** The item name for the ticket. */
        public final String itemName;

        /** The ticket's config data. */
        public final ItemConfig.GuildHallGlobalTicket ticket;

        /** Construct the ticket option. */
        public TicketOption (String name, ItemConfig.GuildHallGlobalTicket ticketItem) {
            this.itemName = name;
            this.ticket = ticketItem;
        }

        @Override
        public int compareTo (Object other) {
            TicketOption rhs = (TicketOption)other;
            TicketOption lhs = this;
            // Orders tickets by floorRequired, then puts both=false before both=true, then sorts
            // by name. So a floor 1 ticket "b" sorts before a floor 2 ticket "a", and at equal
            // floors a ticket that is not both precedes one that is.
            return ComparisonChain.start()
                .compare(lhs.ticket.floorRequired, rhs.ticket.floorRequired)
                .compareFalseFirst(lhs.ticket.both, rhs.ticket.both)
                .compare(lhs.itemName, rhs.itemName)
                .result();
        }
    }

    /**
     * Panel to select items.
     */
    public final class GlobalItemsPanel extends CraftPanel.Delegate
    {
        public GlobalItemsPanel (ProjectXContext ctx, GuildHallGlobalDialog panel)
        {
            super(ctx, panel);
            setTitle(ctx.xlate("guild", "n.hall_" + typeKey));
        }

        @Override // from CraftPanel.Delegate
        protected void buildGroups (List<ItemListEntry<? extends ItemSource>> entries)
        {
            super.buildGroups(entries);

            // Runs after super.buildGroups, so this name and icon stand over any values it set.
            ticketGroup.name = N.I(
                "guild", "n.hall_" + typeKey);
            ticketGroup.icon = "ui/icon/inventory/guild/globals/" + typeKey + ".png";
        }

        @Override
        protected void populateRows (List<ItemListEntry<? extends ItemSource>> entries)
        {
            super.populateRows(entries);
            // Rows are keyed 0, 1, 2 and so on, in sorted ticket order. The ticket named by
            // hallInfo.current is marked as current.
            int ii = 0;
            for (TicketOption option : tickets) {
                boolean current = hallInfo.current.equals(option.itemName);
                TicketItemEntry entry = new TicketItemEntry(option.ticket, current);
                ticketGroup.items.put(ii++, entry);
            }
        }

        final GuildHallGlobalDialog getDialog () {
            return GuildHallGlobalDialog.this;
        }

        /**
         * An item display class for tickets.
         */
        public final class TicketItemEntry extends RoomDialogEntry
        {
            public TicketItemEntry (ItemConfig.Ticket item, boolean current)
            {
                super(item);
                this.current = current;
            }

            @Override
            public ay createEntryComponent ()
            {
                ay widget = ItemPanel.createItemPill(_ctx, getName(), ticket,
                    null, null, current, false, false);
                CheckBox select = (CheckBox)widget.getComponent("entryselect");
                // The current ticket's box is shown checked and disabled and gets no listener, so
                // it cannot be chosen again. Every other box selects its own ticket, passing null
                // as the second argument.
                select.setSelected(current);
                select.setEnabled(!current);
                if (!current) {
                    select.addListener$2eebd3b8(new com.garrotia.opengl.gui.event.ActionListener() {
                        public void actionPerformed (ActionEvent evt) {
                            getPanel().getDialog().setSelectedTicket(entry.ticket, null);
                        }
                        private TicketItemEntry entry = TicketItemEntry.this;
                    });
                }
                return widget;
            }

            final GlobalItemsPanel getPanel () {
                return GlobalItemsPanel.this;
            }
            private boolean current;
        }

    }

    /**
     * Supplies guildId, type, expansions and current, which the dialog and its panel read.
     */
    protected HallGlobalDialogInfo hallInfo;

    /** The lowercase name of the global type. */
    protected String typeKey;

    /** All valid tickets. */
    protected List<TicketOption> tickets = Lists.newArrayList();
}
