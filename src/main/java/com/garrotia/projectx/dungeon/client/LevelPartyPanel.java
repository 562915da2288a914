/*
 * Extends the party panel for dungeon levels: member cards gain an energy tab for paying other
 * members' elevator costs, and split-party invites involving the player appear as join cards.
 * Distributed set events drive it: energy updates are pushed into the matching member card,
 * changes to the player's own entry toggle the HUD's continue and split buttons, and splitInvites
 * additions and removals add or drop invite cards. The HUD and level party object are fetched in
 * wasAdded before the base setup, and cards read the party object throughout. Each member card
 * ticks while added, restyling its energy icon and backing only when the derived energy state
 * changes.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.MenuItem;
import com.garrotia.opengl.gui.PopupMenu;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.projectx.client.HudWindow;
import com.garrotia.projectx.client.KnightPopupMenu;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.dungeon.data.Energy;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.SplitInvite;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * A subclass of PartyPanel which shows energy amounts and hookups for
 * split-party functionality.
 */
public class LevelPartyPanel extends PartyPanel
{
    public LevelPartyPanel (ProjectXContext ctx)
    {
        super(ctx);
    }

    /**
     * Closes all the pay panels.
     */
    public void closeAllEnergy ()
    {
        // Only member cards are affected; invite cards are skipped, and closing just hides the
        // tab's backing.
        int nn = _cards.getComponentCount();
        for (int ii = 0; ii < nn; ii++) {
            Component comp = _cards.getComponent(ii);
            if (comp instanceof LevelMemberCard) {
                ((LevelMemberCard)comp).setEnergyOpen(false);
            }
        }
    }

    @Override // from interface DSet.EntryAddedListener
    public void entryAdded (EntryAddedEvent<DSet.Entry> event)
    {
        super.entryAdded(event);
        if (event.getName().equals("splitInvites")) {
            addInvite((SplitInvite)event.getEntry());
        }
    }

    @Override // from interface DSet.EntryUpdatedListener
    public void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
    {
        super.entryUpdated(event);

        String name = event.getName();
        DSet.Entry entry = event.getEntry();
        if (name.equals("energy")) {
            // pump the update down to the card, if it exists
            LevelMemberCard card = (LevelMemberCard)getCard(entry.getKey());
            if (card != null) {
                card.update((Energy)entry);
            }
        }

        // Checked for every set name, not just energy: the entry key is compared with the player's
        // member id, so only updates to the player's own entry reach the HUD.
        if (entry.getKey().equals(_partyobj.getMemberId(_ctx.getPlayerObject().getOid()))) {
            // if it's ourselves and one of hud-y attributes changed, we must update
            if ("health".equals(name) ||
                    "status".equals(name) ||
                    "energy".equals(name)) {
                showHideContinue();
            }
            if ("status".equals(name)) {
                showHideSplit();
            }
        }
    }

    @Override // from interface DSet.EntryRemovedListener
    public void entryRemoved (EntryRemovedEvent<DSet.Entry> event)
    {
        super.entryRemoved(event);
        if (event.getName().equals("splitInvites")) {
            // Invite cards are matched by the removed invite's key.
            removeInvite(event.getOldEntry().getKey());
        }
    }

    @Override // from PartyPanel
    public KnightPopupMenu createPopupMenu (PartyMember member)
    {
        return new LevelPartyMemberPopupMenu(_ctx, getWindow(), member.name);
    }

    /**
     * Called when a member card's energy tab is closed.
     */
    protected void energyClosed ()
    {
    }

    /**
     * Shows or hides the 'continue' button depending on the current player's party member
     * status.
     */
    protected void showHideContinue ()
    {
        // The continue button shows whenever the player has a revive cost of 0 or more; a cost of
        // -1 hides it.
        _hud.showContinue(_partyobj.getReviveCost(_ctx.getPlayerObject().getOid()) >= 0);
    }

    /**
     * Shows or hides the 'split' button depending on the current player's party member
     * status.
     */
    protected void showHideSplit ()
    {
        _hud.showSplit(_partyobj.getStatus(_ctx.getPlayerObject().getOid()).isSet(4));
    }

    /**
     * Adds an invite card for the invite, if it involves the current player.
     */
    protected void addInvite (SplitInvite invite)
    {
        // Invites that do not include the player's member id are ignored; a matching invite also
        // posts an info line to chat.
        if (invite.memberIds.contains(_partyobj.getMemberId(_ctx.getPlayerObject().getOid()))) {
            _cards.add(new InviteCard(_ctx, invite));
            _ctx.getChatDirector().displayInfo(
                    "dungeon", MessageBundle.tcompose("m.split_invite", invite.name));
        }
    }

    /**
     * Removes the invite card with the matching invite id, if found.
     */
    protected void removeInvite (Comparable<?> key)
    {
        int nn = _cards.getComponentCount();
        for (int ii = 0; ii < nn; ii++) {
            Component comp = _cards.getComponent(ii);
            // Removes only the first matching card; returning right away also keeps the loop from
            // using indexes shifted by the removal.
            if ((comp instanceof InviteCard) && ((InviteCard)comp).getKey().equals(key)) {
                _cards.remove(ii);
                return;
            }
        }
    }

    @Override // from PartyPanel
    protected void wasAdded ()
    {
        // get a reference to the hud and the party object
        _hud = (LevelHudWindow)HudWindow.getHud(_ctx);
        _partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);

        super.wasAdded();

        // Posted to the app run queue, so the continue button is set on a later pass after
        // wasAdded has returned.
        _ctx.getApp().getRunQueue().postRunnable(new Runnable() {
            public void run () {
                showHideContinue();
            }
        });
    }

    @Override
    protected void addCard (PartyMember member)
    {
        // don't make the card if the gate has the flag set
        GateSummary gate = _ctx.getServerObject().gates.get(_partyobj.gateId);
        // A missing gate summary still gets a card; only a found gate with flag 1 set suppresses
        // it.
        if (gate == null || !gate.isSet(1)) {
            _cards.add(new LevelMemberCard(_ctx, member));
        }
    }

    /**
     * A subclass of the PartyMemberCard that has additional components for
     * showing energy/payment.
     */
    protected class LevelMemberCard extends PartyPanel.MemberCard
        implements Tickable
    {
        public LevelMemberCard (ProjectXContext ctx, PartyMember member)
        {
            super(ctx, member);

            // Decides whether this card shows the player's own entry.
            boolean self = (member.playerOid == ctx.getPlayerObject().getOid());

            _openEnergy = (Button)getComponent("energybutton");
            _closeEnergy = (Button)getComponent("closebutton");
            _energyBacking = getComponent("energybacking");
            _energyMenu = (Button)getComponent("energytabmenu");

            // The player's own card hides the open button and registers no listeners, so its tab
            // opens only through setEnergyOpen calls.
            if (self) {
                _openEnergy.setVisible(false);
            } else {
                _openEnergy.addListener(this);
                _closeEnergy.addListener(this);
                _energyMenu.addListener(this);
            }

            // Seeds the energy from the party's energy set by the member's key; later changes come
            // through entryUpdated.
            update(_partyobj.energy.get(member.getKey()));
        }

        public void maybeOpenEnergy ()
        {
            // Opens the tab only when this member cannot cover the elevator cost and the player is
            // able to add them to a tab.
            if (getEnergyState() == EnergyState.EMPTY) {
                if (canAddToTab()) {
                    setEnergyOpen(true);
                }
            }
        }

        /**
         * Set our energy tab to be open, or not.
         */
        public void setEnergyOpen (boolean open)
        {
            _energyBacking.setVisible(open);
        }

        /**
         * Tests whether our energy tab is open.
         */
        public boolean isEnergyOpen ()
        {
            return _energyBacking.isVisible();
        }

        public void update (Energy energy) {
            _energy = energy;
        }

        @Override
        public void actionPerformed (ActionEvent event)
        {
            Object source = event.getSource();
            if (source == _openEnergy) {
                setEnergyOpen(true);

            } else if (source == _closeEnergy) {
                setEnergyOpen(false);
                LevelPartyPanel.this.energyClosed();

            } else if (source == _energyMenu) {
                PopupMenu menu = new PopupMenu(_ctx, getWindow());

                // A member already on the player's tab gets only the remove option; otherwise both
                // add options appear, enabled only if the player can add to a tab now.
                if (_energy.isPayer(_ctx.getPlayerObject().getOid())) {
                    menu.addMenuItem(createMenuItem("remove_from_tab", true));

                } else {
                    boolean enable = canAddToTab();
                    menu.addMenuItem(createMenuItem("add_to_tab_elevators", enable));
                    menu.addMenuItem(createMenuItem("add_to_tab_full", enable));
                }

                // The menu matches the button's width, and -1 leaves its height to the menu.
                menu.setPreferredSize(_energyMenu.getWidth(), -1);
                // The card listens to the menu; the item actions use the names that handleAction
                // dispatches.
                menu.addListener(this);
                menu.popup(_energyMenu.getAbsoluteX(), _energyMenu.getAbsoluteY(), false);

            } else {
                super.actionPerformed(event);
            }
        }

        public void tick (float elapsed)
        {
            // Polled every tick, but styles change only on a state transition; since _estate
            // starts null, the first tick always applies styles.
            EnergyState nestate = getEnergyState();
            if (_estate == nestate) {
                return;
            }

            _estate = nestate;
            _openEnergy.setStyleConfig(_estate.getIconStyle());
            _energyBacking.setStyleConfig(_estate.getBackingStyle());
        }

        @Override
        protected void wasAdded ()
        {
            super.wasAdded();
            // Ticks only while the card is in the UI, and wasRemoved unregisters it.
            _ctx.getRoot().addTickParticipant(this);
        }

        @Override
        protected void wasRemoved ()
        {
            super.wasRemoved();
            _ctx.getRoot().removeTickParticipant(this);
        }

        protected MenuItem createMenuItem (String action, boolean enable)
        {
            // The label key is "m." plus the action, so remove_from_tab reads "m.remove_from_tab".
            MenuItem item = new MenuItem(_ctx, _msgs.get("m." + action), action);
            item.setEnabled(enable);
            return item;
        }

        protected boolean canAddToTab ()
        {
            // Local time is converted to server time before the party object checks whether the
            // player can add to a tab.
            return _partyobj.canAddToTab(_ctx.getPlayerObject(),
                    _ctx.getClient().toServerTime(System.currentTimeMillis()), _energy);
        }

        @Override // from MemberCard
        protected void handleAction (String action)
        {
            if (action.equals("add_to_tab_elevators")) {
                addToTab(false);

            } else if (action.equals("add_to_tab_full")) {
                addToTab(true);

            } else if (action.equals("remove_from_tab")) {
                FeedbackListener fl = new FeedbackListener(_ctx, "dungeon",
                    MessageBundle.tcompose("m.removed_from_tab", _member.name));
                _partyobj.levelPartyService.removeFromTab(_member.name, fl);

            } else {
                super.handleAction(action);
            }
        }

        public void addToTab (boolean full)
        {
            // The member name is tainted so it appears verbatim while the ride-mode key is
            // translated; full selects "m.full_ride", otherwise "m.elevators_only".
            FeedbackListener fl = new FeedbackListener(_ctx, "dungeon",
                MessageBundle.compose("m.added_to_tab", new String[]{
                    MessageBundle.taint(_member.name), (full ? "m.full_ride" : "m.elevators_only")
                }));
            _partyobj.levelPartyService.addToTab(_member.name, full, fl);
        }

        protected EnergyState getEnergyState ()
        {
            ProjectXContext ctx = LevelPartyPanel.this._ctx;

            // Checks run in order: the player's own tab wins over paid, and paid over
            // affordability. A member paid by someone else shows PAID; an unpaid member who can
            // cover elevatorCost now shows NORMAL, otherwise EMPTY.
            if (_energy.isPayer(ctx.getPlayerObject().getOid())) {
                return EnergyState.PLAYER_TAB;
            }

            if (_energy.isPaid()) {
                return EnergyState.PAID;
            }

            long now = ctx.getClient().toServerTime(System.currentTimeMillis());
            return _energy.canAffordCost(now, _partyobj.elevatorCost)
                    ? EnergyState.NORMAL   // full payer
                    : EnergyState.EMPTY;   // empty
        }

        protected Button _openEnergy, _closeEnergy, _energyMenu;
        protected Component _energyBacking;

        protected EnergyState _estate;
        protected Energy _energy;
    }

    /**
     * Displays an energy pool invite.  The card simply has a join button which requests to
     * join the party.
     */
    protected class InviteCard extends UserInterface
        implements ActionListener
    {
        /**
         * Loaded from its UI layout, it shows the invite name and the party's elevator cost next
         * to a join button.
         */
        public InviteCard (ProjectXContext ctx, SplitInvite invite)
        {
            super(ctx, "ui/party/interface_card-join.dat");
            _ctx = ctx;
            _invite = invite;

            _join = (Button)getComponent("join");
            _join.addListener(this);

            Label cost = (Label)getComponent("cost");
            cost.setText(String.valueOf(_partyobj.elevatorCost));

            Label name = (Label)getComponent("card_name");
            name.setText(invite.name.toString());
        }

        public Comparable<?> getKey ()
        {
            return _invite.getKey();
        }

        public void actionPerformed (ActionEvent event)
        {
            // Any action reaching this listener requests to join the inviting party by its oid.
            _partyobj.levelPartyService.join(_invite.getPartyOid(),
                    new FeedbackListener(_ctx, "dungeon"));
        }

        protected ProjectXContext _ctx;
        protected Button _join;
        protected SplitInvite _invite;
    }

    /**
     * Both the state and the drawing styles for the energy buttons & panels.
     */
    protected static enum EnergyState
    {
        /**
         * Pairs of icon and backing style names; PAID and PLAYER_TAB share the paid backing and
         * differ only in icon.
         */
        NORMAL("icon", "backing_open"),
        EMPTY("icon_empty", "backing_open_empty"),
        PAID("icon_paid", "backing_open_paid"),
        PLAYER_TAB("icon_yourtab", "backing_open_paid");

        public String getIconStyle ()
        {
            return _iconStyle;
        }

        public String getBackingStyle ()
        {
            return _backingStyle;
        }

        EnergyState (String iconStyle, String backingStyle)
        {
            _iconStyle = iconStyle;
            _backingStyle = backingStyle;
        }

        protected String _iconStyle;
        protected String _backingStyle;
    }

    /**
     * Both are assigned in wasAdded and read by the cards and by the HUD toggles.
     */
    protected LevelHudWindow _hud;
    protected LevelPartyObject _partyobj;
}
