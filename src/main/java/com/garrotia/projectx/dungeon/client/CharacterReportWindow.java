package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.ui.NavigableUIWindow;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Presents the character report stage of the level completion panel.  Displays the
 * state of each player cards and a timer counting down to auto-dismissal.
 */
public class CharacterReportWindow extends NavigableUIWindow
{
    public CharacterReportWindow (ProjectXContext ctx, ProjectXSceneView view)
    {
        super(ctx, false, "ui/report/parts/cardholder.dat");
        _ctx = ctx;
        LevelPartyObject partyObj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);

        _cardHolder = (Container)getComponent("cardholder");
        // Removes the layout's sample cards before adding one card per party member.
        _cardHolder.removeAll();
        for (PartyMember member : partyObj.members) {
            _cardHolder.add(new CharacterReportCard(ctx, view, member));
        }

        _countdown = (Label)getComponent("boottimer");
        // The countdown shows 00:00 until the first real update arrives.
        update(0);
    }

    /**
     * Sets the time remaining in seconds.
     */
    public void update (int remaining)
    {
        // Splits the seconds into zero-padded minutes and seconds, so 125 becomes 02:05. Minutes
        // aren't capped, and a negative input gives negative fields.
        _countdown.setText(String.format("%1$02d", remaining/60) + ":" +
                           String.format("%1$02d", remaining % 60));
    }

    /**
     * Hides the countdown.
     */
    public void hideCountdown ()
    {
        _countdown.setVisible(false);
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();
        // The window is packed and centered only after it is added, once the cards are laid out.
        pack();
        center();
    }

    /** The active client context. */
    protected ProjectXContext _ctx;

    /** The container for the player cards. */
    protected Container _cardHolder;

    /** The text label indicating countdown time. */
    protected Label _countdown;
}
