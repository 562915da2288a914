/*
 * Lets a guild buy and remove guild hall expansions through the craft panel layout, with an
 * installation cost, prorated upkeep and total shown in a cart. ExpansionListPanel sorts every
 * HallExpansion into available, removable or installed groups from dialogInfo, and ticking an
 * entry's checkbox selects its ticket. refreshState then relabels the action button and recomputes
 * costs for that selection. onTransmuteClicked either buys the expansion or starts a removal. A
 * removal can come back from the server as a set of features to confirm, which loops through
 * confirmRemoval and requestExpansionChange before showExpansionResult reports the outcome and
 * closes the panel.
 */
package com.garrotia.projectx.guild.client;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.d.e;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ClientPanel.ItemListEntry;
import com.garrotia.projectx.client.ClientPanel.ItemSource;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.craft.accessory.CraftPanel;
import com.garrotia.projectx.craft.accessory.CraftProgressDialog;
import com.garrotia.projectx.guild.data.ExpansionDialogInfo;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.guild.data.HallExpansion;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.ItemConfig.Ticket;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.List;
import java.util.Set;

/**
 * Displays the guild hall expansions.
 */
public final class ExpansionsPanel extends CraftPanel
    implements GuildCodes
{
    /**
     * Lists the available, removable and installed expansions.
     */
    public final class ExpansionListPanel extends Delegate
    {
        public ExpansionListPanel (ProjectXContext ctx, ExpansionsPanel panel)
        {
            super(ctx, panel);
            setTitle(ctx.xlate("guild", "t.expansion_list"));
        }

        @Override // documentation inherited
        protected final void buildGroups (List<ItemListEntry<? extends ItemSource>> groups)
        {
            // The add order fixes the on-screen order: available, then removable, then installed.
            groups.add(ticketGroup = createGroup("h.avail_exp"));
            groups.add(removableGroup = createGroup("h.removable_exp"));
            groups.add(currentGroup = createGroup("h.current_exp"));
        }

        private ItemListEntry<RoomDialogEntry> createGroup (String header)
        {
            ItemListEntry<RoomDialogEntry> group = new ItemListEntry<RoomDialogEntry>();
            group.name = MessageBundle.I("guild", header);
            group.icon = ItemCodes.Group.TICKET.getIcon();
            group.open = true;
            return group;
        }

        @Override // documentation inherited
        protected final void populateRows (List<ItemListEntry<? extends ItemSource>> groups)
        {
            // Only the installed group is cleared here before the rows are rebuilt from
            // dialogInfo.
            currentGroup.items.clear();
            super.populateRows(groups);
            // The key counter runs across all three groups, so no two entries share a key even in
            // different groups.
            int id = 0;
            for (HallExpansion expansion : HallExpansion.values()) {
                boolean contains = dialogInfo.current.contains(expansion);
                // Installed expansions are always listed. Uninstalled ones are hidden when
                // inDefault is set or when any prerequisite is not yet installed.
                if (!contains && (dialogInfo.inDefault ||
                    !dialogInfo.current.containsAll(expansion.prerequisites))) {
                    continue;
                }
                boolean removable = expansion.isRemovable(dialogInfo.current);
                // Removable is checked first, so an installed removable expansion goes to
                // removableGroup, not currentGroup. Installed and not removable goes to
                // currentGroup, and anything else goes to ticketGroup.
                ItemListEntry<RoomDialogEntry> group =
                    removable ? removableGroup : contains ? currentGroup : ticketGroup;
                group.items.put(id++, new ExpansionEntry(getTicket(expansion), contains,
                    removable));
            }
        }

        /**
         * An entry for a single expansion ticket.
         */
        public final class ExpansionEntry extends RoomDialogEntry
        {
            public ExpansionEntry (Ticket ticket, boolean c, boolean r)
            {
                super(ticket);
                contained = c;
                removable = r;
            }

            @Override // documentation inherited
            public final ay createEntryComponent ()
            {
                // Only installed expansions that cannot be removed are disabled. Those show a
                // ticked, locked checkbox with no listener, so they can never become the
                // selection.
                boolean enabled = removable || !contained;
                // Removable expansions get the red pill style, matching createTicketPill.
                ay item = ItemPanel.createItemPill(_ctx, getName(), ticket, null, null,
                    !enabled, false, removable ? "False - Red" : "False");

                CheckBox toggle = (CheckBox)item.getComponent("entryselect");
                toggle.setSelected(!enabled);
                toggle.setEnabled(enabled);
                if (enabled) {
                    toggle.addListener$2eebd3b8(new ActionListener() {
                        public void actionPerformed (ActionEvent event) {
                            ExpansionsPanel.this.setSelectedTicket(ticket, null);
                        }
                    });
                }

                return item;
            }

            /** Whether we already have the expansion installed. */
            private boolean contained;

            /** Whether the expansion can be removed. */
            private boolean removable;
        }

        /** A group containing only expansions that are removable. */
        private ItemListEntry<RoomDialogEntry> removableGroup;

        /** A group containing only expansions that are currently installed. */
        private ItemListEntry<RoomDialogEntry> currentGroup;
    }

    public ExpansionsPanel (ProjectXContext ctx, SceneView scene, ExpansionDialogInfo info)
    {
        // dialogInfo is assigned right after the super call, ahead of every other statement in
        // this constructor.
        super(ctx, scene, "ui/guild/expansions_withportrait.dat", info);
        dialogInfo = info;
        _interface.setText("title", ctx.xlate("guild", "t.expansions"));

        // the installation cost
        installationCostLabel = (Label)getComponent("installationCost/total_cart");

        // the prorated upkeep
        _interface.setVisible("proratedUpkeep", true);
        upkeepLabel = (Label)getComponent("proratedUpkeep/total_cart");

        // the total cost
        totalLabel = (Label)getComponent("totalCost/total_cart");

        // add guild funds and upkeep info to cart
        ((Container)_interface.getComponent("cart")).add(e.makeHBox$559b6c9(ctx, e.CENTER,
            new ay(ctx, "ui/guild/parts/interface_guildfunds.dat"),
            new ay(ctx, "ui/guild/parts/interface_guildupkeep.dat")));
    }

    @Override // documentation inherited
    protected final CraftPanel.Delegate createVendorPanel ()
    {
        return new ExpansionListPanel(_ctx, this);
    }

    @Override // documentation inherited
    protected final ArsenalPanel createArsenalPanel ()
    {
        // No arsenal panel is supplied for this screen.
        return null;
    }

    @Override // documentation inherited
    protected final q createTicketPill (String name, Ticket ticket)
    {
        // The pill style is chosen from whether the matched expansion can be removed from the
        // installed set.
        HallExpansion expansion = findExpansion(ticket);
        return ItemPanel.createItemPill(_ctx, name, ticket, null, null, false, false,
                expansion.isRemovable(dialogInfo.current) ? "False - Red" : "False");
    }

    @Override // documentation inherited
    protected final boolean selectItem (com.garrotia.projectx.item.data.Item item)
    {
        // Returns false for every item.
        return false;
    }

    @Override // documentation inherited
    protected final void refreshState ()
    {
        // An installed selection means the button removes it, and removal shows zero installation
        // and zero upkeep cost.
        boolean contains = dialogInfo.current.contains(getSelectedExpansion());
        transmuteButton.setText(_ctx.xlate("guild", contains ? "b.remove_expansion" :
            "b.buy_expansion"));
        // The button stays disabled until a ticket is selected, whichever label it shows.
        transmuteButton.setEnabled(selectedTicket != null);

        int cost = contains ? 0 : getInstallationCost2();
        installationCostLabel.setText(PseudoPlayer.formatAmount(cost));

        int upkeep = contains ? 0 : getUpkeepCost2();
        upkeepLabel.setText(PseudoPlayer.formatAmount(upkeep));

        // The total is the sum of the two shown values. For example, installation 500 and prorated
        // upkeep 51 display a total of 551.
        totalLabel.setText(PseudoPlayer.formatAmount(upkeep + cost));
    }

    @Override // documentation inherited
    protected final void onTransmuteClicked ()
    {
        final HallExpansion expansion = getSelectedExpansion();
        if (!dialogInfo.current.contains(expansion)) {
            // A purchase sends installation plus prorated upkeep as one amount, and a successful
            // result reports the expansion as added.
            _ctx.getClient().aR(GuildService.class).purchaseExpansion(dialogInfo.guildId,
                expansion, getInstallationCost2() + getUpkeepCost2(), new ButtonSet(
                _ctx, statusLabel, "guild") {
                    public void handleResult (Object result) {
                        showExpansionResult(expansion, true);
                    }

                }.add(transmuteButton));

        } else {
            // request the removal; the server may ask for confirmation first
            requestExpansionChange(expansion, null);
        }
    }

    /**
     * Requests to remove the specified expansion.
     */
    protected final void requestExpansionChange (final HallExpansion expansion,
        final Set<String> removals)
    {
        // Sending null removals asks the server to check the change. A non-null removals set is
        // sent after the user has confirmed those features.
        _ctx.getClient().aR(GuildService.class).enableExpansion(
            dialogInfo.guildId, expansion, removals, new ButtonSet(
            _ctx, statusLabel, "guild") {
                public void requestProcessed (Object result) {
                    @SuppressWarnings("unchecked") Set<String> removals =
                        (Set<String>)result;
                    // The result is cast to the feature set before being handed to the parent
                    // handler.
                    super.requestProcessed(removals);
                    // A null result means the change went through. Otherwise the server listed
                    // features that removal would take away, and the user must confirm them.
                    if (removals == null) {
                        showExpansionResult(expansion, false);
                    } else {
                        confirmRemoval(expansion, removals);
                    }
                }

            }.add(transmuteButton));
    }

    /**
     * Asks the user to confirm the removal of the specified features.
     */
    protected final void confirmRemoval (final HallExpansion expansion, final Set<String> removals)
    {
        // collect the names of the items to be removed
        List<String> names = Lists.newArrayList();
        for (String ref : removals) {
            // Each reference is turned into the item's default display name through the config
            // manager.
            names.add(Item.getDefaultName(_ctx.getConfigManager(), ref));
        }

        // load the message
        String msg = MessageBundle.compose("m.removing_features", names.isEmpty() ? "m.none" :
            MessageBundle.compose("m.list." + names.size(), names.toArray()));
        new ConfirmDialog(_ctx, "guild", msg, "m.cancel", "m.ok") {
            protected void onConfirmed () {
                // Confirming resends the same expansion with the listed removals, which goes back
                // through requestProcessed.
                requestExpansionChange(expansion, removals);
            }
        }.show();
    }

    /**
     * Shows a dialog reporting the results of our addition/removal.
     */
    protected final void showExpansionResult (final HallExpansion expansion, boolean added)
    {
        CraftProgressDialog result = new CraftProgressDialog(_ctx, 200L) {
            @Override protected void updateResult () {
                // The result icon is built from the expansion's ticket item config.
                resultItem = new Item(new ConfigReference<ItemConfig>(
                    expansion.getTicketName()));
                iconComponent = createItemIcon(resultItem, iconComponent, true);
                statusLabel.setStatus("", false);
            }
            @Override protected void wasRemoved () {
                super.wasRemoved();
                // Removing the result window also dismisses the whole expansions panel.
                ExpansionsPanel.this.dismiss();
            }
        };
        _ctx.getRoot().addWindow(result, true);
        // The message says added or removed depending on which path led here.
        result.setResult(0L, _ctx.xlate("guild", added ? "m.exp_added" : "m.exp_removed"));
    }

    private HallExpansion getSelectedExpansion ()
    {
        return findExpansion(selectedTicket);
    }

    private HallExpansion findExpansion (Ticket ticket)
    {
        for (HallExpansion expansion : HallExpansion.values()) {
            // Tickets are matched by identity (==), so this depends on getTicket yielding the same
            // object for the same expansion.
            if (ticket == getTicket(expansion)) {
                return expansion;
            }
        }
        // Returns null when no expansion's ticket is that object.
        return null;
    }

    protected final Ticket getTicket (HallExpansion expansion)
    {
        ItemConfig config = _ctx.getConfigManager().c(ItemConfig.class, expansion.getTicketName());
        // The ticket is the original config resolved from the expansion's named item config.
        return (Ticket)config.resolveOriginal(_ctx.getConfigManager());
    }

    private int getInstallationCost2 ()
    {
        // Returns 0 with no selection, so refreshState and the purchase amount never look up an
        // expansion for a null ticket here.
        return (selectedTicket != null) ?
            getSelectedExpansion().getInstallationCost(_ctx.getConfigManager()) : 0;
    }

    private int getUpkeepCost2 ()
    {
        // Upkeep is scaled by the prorate factor and rounded to the nearest whole unit. For
        // example, prorate 0.5 and upkeep 101 gives 50.5, which rounds to 51.
        return (selectedTicket != null) ?
            Math.round(dialogInfo.prorate *
                getSelectedExpansion().getUpkeepCost(_ctx.getConfigManager())) : 0;
    }

    /** The expansion dialog info. */
    protected ExpansionDialogInfo dialogInfo;

    /** The installation cost label. */
    private Label installationCostLabel;

    /** The upkeep label. */
    private Label upkeepLabel;
}
