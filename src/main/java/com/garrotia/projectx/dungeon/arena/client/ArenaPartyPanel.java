/*
 * Extends the dungeon party panel for arena games, where each member card shows the member's score
 * in place of the energy tab. Cards are re-sorted whenever a score entry updates. Changes to the
 * party object's state attribute are passed to the arena HUD, which shows the matching state
 * panel. On being added, the panel finds the HUD and schedules a first, silent state update.
 */
package com.garrotia.projectx.dungeon.arena.client;

import com.google.common.collect.Lists;
import com.samskivert.util.Interval;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.projectx.client.HudWindow;
import com.garrotia.projectx.client.KnightPopupMenu;
import com.garrotia.projectx.dungeon.arena.data.ArenaPartyObject;
import com.garrotia.projectx.dungeon.arena.data.Score;
import com.garrotia.projectx.dungeon.client.PartyPanel;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Collections;
import java.util.List;

public class ArenaPartyPanel extends PartyPanel
    implements AttributeChangeListener
{
    public ArenaPartyPanel (ProjectXContext ctx)
    {
        super(ctx);
    }

    // from AttributeChangeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        // True marks the change as witnessed, so the HUD plays its sounds.
        if ("state".equals(event.getName())) {
            showStatePanel(true);
        }
    }

    @Override // from SetListener
    public void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
    {
        super.entryUpdated(event);

        String name = event.getName();
        if (name.equals("score")) {
            Score score = (Score)event.getEntry();
            // Score keys match member card keys; a score with no card is ignored.
            ArenaMemberCard card = (ArenaMemberCard)getCard(score.getKey());
            if (card != null) {
                card.update(score);
                // Re-sorting on every update keeps the card order following Score.compareTo.
                sortCards();
            }
        }
    }

    protected void showStatePanel (boolean witnessedChange)
    {
        // The party object must be an ArenaPartyObject.
        _hud.showStatePanel(((ArenaPartyObject)_partyobj).state, witnessedChange);
    }

    @Override // from PartyPanel
    protected void wasAdded ()
    {
        super.wasAdded();

        // Must be set before the deferred showStatePanel call below runs.
        _hud = (ArenaHudWindow)HudWindow.getHud(_ctx);

        // A 1 ms interval on the run queue defers the first update until after wasAdded returns;
        // false shows the current state's panel without sounds.
        new Interval(_ctx.getApp().getRunQueue()) {
            public void expired () {
                showStatePanel(false);
            }
        }.schedule(1);
    }

    @Override // from PartyPanel
    protected void addCard (PartyMember member)
    {
        _cards.add(new ArenaMemberCard(_ctx, member));
    }

    @Override // from PartyPanel
    public KnightPopupMenu createPopupMenu (PartyMember member)
    {
        // Null means arena members get no popup menu from this panel.
        return null;
    }

    /**
     * Copies the cards into _sortList, sorts them and re-adds them in order; the finally block
     * empties the list on every exit.
     */
    protected void sortCards ()
    {
        try {
            int count = _cards.getComponentCount();
            for (int ii = 0; ii < count; ii++) {
                _sortList.add((ArenaMemberCard)_cards.getComponent(ii));
            }

            Collections.sort(_sortList);

            _cards.removeAll();
            for (int ii = 0; ii < count; ii++) {
                _cards.add(_sortList.get(ii));
            }
        } finally {
            _sortList.clear();
        }
    }

    protected class ArenaMemberCard extends MemberCard
        implements Comparable<ArenaMemberCard>
    {
        public ArenaMemberCard (ProjectXContext ctx, PartyMember member)
        {
            super(ctx, member);

            UserInterface score = new UserInterface(ctx, "ui/pvp/hud/interface_partyscore.dat");
            replace("energytab", score);
            _scoreLabel = (Label)score.getComponent("score");

            // Starts from the member's current entry in the party object's score set.
            update(((ArenaPartyObject)_partyobj).score.get(member.getKey()));
        }

        public void update (Score score)
        {
            _score = score;
            _scoreLabel.setText(String.valueOf(_score.score));
        }

        public int compareTo (ArenaMemberCard o)
        {
            // Order comes entirely from Score, including its direction.
            return _score.compareTo(o._score);
        }

        protected Score _score;
        protected Label _scoreLabel;
    }

    protected ArenaHudWindow _hud;

    /**
     * Scratch list used by sortCards and empty between calls.
     */
    protected List<ArenaMemberCard> _sortList = Lists.newArrayList();
}
