package com.garrotia.projectx.dungeon.client;

import com.garrotia.math.FloatMath;
import com.garrotia.media.image.Colorization;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.RenderableView;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.background.Background;
import com.garrotia.opengl.gui.background.ImageBackground;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.KnightPopupMenu;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.Health;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.Status;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Displays the HUD party panel.
 */
public class PartyPanel extends UserInterface
    implements SetListener<DSet.Entry>, DungeonCodes
{
    public PartyPanel (ProjectXContext ctx)
    {
        // Cards in the layout file are placeholders; they are cleared so that only live members
        // get cards.
        super(ctx, "ui/hud/parts/interface_party.dat");
        _ctx = ctx;
        _msgs = _ctx.getMessageManager().getBundle("dungeon");

        // set up the party member cards
        _cards = (Container)getComponent("cards");
        _cards.removeAll();

        // don't eat events
        setHoverable(false);
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent<DSet.Entry> event)
    {
        // Only the members set adds cards; health and status entries just update existing cards.
        if (event.getName().equals("members")) {
            addCard((PartyMember)event.getEntry());
        }
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
    {
        String name = event.getName();
        DSet.Entry entry = event.getEntry();
        if (name.equals("members")) {
            // Updates for keys with no card are ignored, so events that arrive before a card
            // exists are harmless.
            MemberCard card = getCard(entry.getKey());
            if (card != null) {
                card.update((PartyMember)entry);
            }

        } else if (name.equals("health")) {
            MemberCard card = getCard(entry.getKey());
            if (card != null) {
                card.update((Health)entry);
            }

        } else if (name.equals("status")) {
            MemberCard card = getCard(entry.getKey());
            if (card != null) {
                card.update((Status)entry);
            }
        }
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent<DSet.Entry> event)
    {
        if (event.getName().equals("members")) {
            MemberCard card = getCard(event.getKey());
            if (card != null) {
                _cards.remove(card);
            }
        }
    }

    /**
     * Sets whether the party is locked.
     */
    public void setLocked (boolean locked)
    {
        // A locked panel stops hovering on itself and on every card, so clicks pass through to the
        // scene.
        _locked = locked;
        setHoverable(!_locked);
        if (_partyobj != null) {
            for (PartyMember member : _partyobj.members) {
                MemberCard card = getCard(member.getKey());
                if (card != null) {
                    card.updateLocked();
                }
            }
        }
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // fill in initial data
        _partyobj = _ctx.getPartyDirector().getDObject();
        _partyobj.addListener(this);
        for (PartyMember member : _partyobj.members) {
            addCard(member);
        }
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _partyobj.removeListener(this);
        for (int ii = _cards.getComponentCount() - 1; ii >= 0; ii--) {
            if (_cards.getComponent(ii) instanceof MemberCard) {
                _cards.remove(ii);
            }
        }
    }

    /**
     * Adds the card for the specified party member.
     */
    protected void addCard (PartyMember member)
    {
        // Does not check for an existing card, so adding the same member twice gives duplicate
        // cards.
        _cards.add(new MemberCard(_ctx, member));
    }

    /**
     * Returns a reference to the card of the specified player, or
     * <code>null</code> if the player has no card.
     */
    protected MemberCard getCard (Comparable<?> key)
    {
        // Linear scan of the cards; getCard returns the first card whose key matches.
        int nn = _cards.getComponentCount();
        for (int ii = 0; ii < nn; ii++) {
            Component comp = _cards.getComponent(ii);
            if (comp instanceof MemberCard) {
                MemberCard card = (MemberCard)comp;
                if (card.getKey().equals(key)) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * Creates the popup menu shown when a member's card is clicked.
     */
    public KnightPopupMenu createPopupMenu (PartyMember member)
    {
        return new KnightPopupMenu(_ctx, getWindow(), member.name, true, false);
    }

    /**
     * Displays a party member's card.
     */
    public class MemberCard extends UserInterface
        implements ActionListener, DSet.Entry
    {
        public MemberCard (ProjectXContext ctx, PartyMember member)
        {
            super(ctx, "ui/party/interface_card.dat");
            _ctx = ctx;
            setStyleConfig("Background");

            // get references to the elements
            _name = (Label)getComponent("card_name");
            _portrait = (RenderableView)getComponent("card_portrait");
            _ring = getComponent("card_ring");
            // Fills the pip array from components named pip0 to pip19.
            for (int ii = 0; ii < _pips.length; ii++) {
                _pips[ii] = getComponent("pip" + ii);
            }
            _pcont = getComponent("pip_cont");
            _out = getComponent("out");
            _emptyPipBackground = new ImageBackground(3,
                _ctx.getImageCache().getImage("ui/party/pip_empty.png"));
            _waiting = getComponent("atlift");

            // fill in elements
            update(member);
            // Reads the outer panel's party object, so a card must not be built before wasAdded
            // has set it.
            update(_partyobj.status.get(member.getKey()));
            updateLocked();
        }

        // documentation inherited
        public Comparable<?> getKey ()
        {
            return _member.getKey();
        }

        /**
         * Updates the card with the provided member info.
         */
        public void update (PartyMember member)
        {
            _member = member;

            // update name/portrait
            _name.setText(member.name.toString());
            // Only the first config model of the portrait is given the member's helm.
            _portrait.getConfigModels()[0].setConfig(member.helm);
            _portrait.invalidate();

            // build the backgrounds
            Colorization zation = _ctx.getColorPository().getColorization(
                member.color);
            Background rbg = new ImageBackground(3,
                _ctx.getImageCache().getImage("ui/party/card.png", zation));
            _ring.setBackground(0, rbg);
            _ring.setBackground(1, rbg);
            // Full and half pip images are tinted with the member's color; the empty pip keeps its
            // untinted look.
            _fullPipBackground = new ImageBackground(3,
                _ctx.getImageCache().getImage("ui/party/pip_full.png", zation));
            _halfPipBackground = new ImageBackground(3,
                _ctx.getImageCache().getImage("ui/party/pip_half.png", zation));

            // update health impacted by the change
            update(_partyobj.health.get(member.getKey()));
        }

        /**
         * Updates the card with the specified health info.
         */
        public void update (Health health)
        {
            // Zero health shows the out marker and hides all pips.
            if (health.current == 0) {
                _out.setVisible(true);
                _pcont.setVisible(false);
                return;
            } else {
                _out.setVisible(false);
                _pcont.setVisible(true);
            }

            // update the pip state
            int npips = FloatMath.iceil(health.maximum / 40f);
            for (int ii = 0; ii < _pips.length; ii++) {
                Component pip = _pips[ii];
                if (ii >= npips) {
                    pip.setVisible(false);
                } else {
                    pip.setVisible(true);
                    // Pip ii covers health from 40*ii to 40*ii+40. With current 50, pip 0 is full
                    // (above 20), pip 1 is half (above 40 but not 60), and pip 2 is empty.
                    int value = 40 * ii;
                    Background bg;
                    if (health.current > value + 20) {
                        bg = _fullPipBackground;
                    } else if (health.current > value) {
                        bg = _halfPipBackground;
                    } else {
                        bg = _emptyPipBackground;
                    }
                    pip.setBackground(0, bg);
                    pip.setBackground(1, bg);
                }
            }
        }

        /**
         * Updates the card with the given status.
         */
        public void update (Status status)
        {
            // status flag 1 marks a member waiting at the lift
            _waiting.setVisible(status.isSet(1));
        }

        /**
         * Updates the whether the card is locked.
         */
        public void updateLocked ()
        {
            setHoverable(!_locked);
        }

        // documentation inherited
        public void actionPerformed (ActionEvent event)
        {
            handleAction(event.getAction());
        }

        @Override // documentation inherited
        public Component getHitComponent (int mx, int my)
        {
            Component comp = super.getHitComponent(mx, my);
            // Hits on anything but a button are sent to the card itself, so the card handles the
            // click.
            return (comp == null || comp instanceof Button) ? comp : this;
        }

        @Override // documentation inherited
        public boolean dispatchEvent (Event event)
        {
            if (event instanceof MouseEvent) {
                MouseEvent mev = (MouseEvent)event;
                // Mouse event type 0 opens the member popup and consumes the event.
                if (mev.getType() == 0) {
                    KnightPopupMenu menu = createPopupMenu(_member);
                    if (menu != null) {
                        menu.popupLater(mev.getX(), mev.getY(), false);
                    }
                    return true;
                }
            }
            return super.dispatchEvent(event);
        }

        /**
         * Handles subclass actions.
         */
        protected void handleAction (String action)
        {
        }

        /** The globals context. */
        protected ProjectXContext _ctx;

        /** The name label. */
        protected Label _name;

        /** The portrait element. */
        protected RenderableView _portrait;

        /** The outer ring. */
        protected Component _ring;

        /** The 20 pip elements. */
        protected Component[] _pips = new Component[20];

        /** The container for the pips. */
        protected Component _pcont;

        /** The "You Are Out" element. */
        protected Component _out;

        /** The "At Lift" element. */
        protected Component _waiting;

        /** The member we're representing. */
        protected PartyMember _member;

        /** The backgrounds to use for full, half and empty health pips. */
        protected Background _fullPipBackground, _halfPipBackground, _emptyPipBackground;
    }

    /** The globals context. */
    protected ProjectXContext _ctx;

    /** The dungeon message bundle. */
    protected MessageBundle _msgs;

    /** The party object. */
    protected PartyObject _partyobj;

    /** A container for the party member cards. */
    protected Container _cards;

    /** Whether the party is locked. */
    protected boolean _locked;
}
