/*
 * Extends the dungeon HUD with a panel for the arena game state, anchored south in the container
 * component. showStatePanel first plays sounds or the finish overlay for a change the player saw.
 * It then keeps the current panel if it already fits the state, or swaps in one from
 * createStatePanel. The countdown panel is built once and reused, and a timer clears it about five
 * seconds after it appears.
 */
package com.garrotia.projectx.dungeon.arena.client;

import com.samskivert.util.Interval;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.layout.AnchorLayout;
import com.garrotia.projectx.client.HelpPanel;
import com.garrotia.projectx.dungeon.arena.data.GameState;
import com.garrotia.projectx.dungeon.client.DungeonHudWindow;
import com.garrotia.projectx.dungeon.client.PartyPanel;
import com.garrotia.projectx.util.ProjectXContext;

public class ArenaHudWindow extends DungeonHudWindow
{
    public ArenaHudWindow (ProjectXContext ctx, ArenaSceneView view)
    {
        super(ctx, view);

        // Built once so isStatePanel can recognize it by identity.
        _countdownPanel = new UserInterface(ctx, "ui/pvp/hud/countdown/interface.dat");
    }

    public void showStatePanel (GameState state, boolean witnessedChange)
    {
        // The party panel's first call passes false, so entering a game already under way plays no
        // sound.
        if (witnessedChange) {
            playTransients(state);
        }
        // Keeps the existing panel when it still fits, e.g. PRE_GAME to PRE_COUNTDOWN keeps the
        // same PregamePanel.
        if (isStatePanel(state)) {
            return;
        }

        if (_statePanel != null) {
            _holder.remove(_statePanel);
        }

        // Null for states with no panel; a later PLAYING call then counts as already matching.
        _statePanel = createStatePanel(state);
        if (_statePanel != null) {
            _holder.add(_statePanel, AnchorLayout.SOUTH);
        }
    }

    protected void playTransients (GameState state)
    {
        String sound = null;
        switch (state) {
        case COUNTDOWN:
            sound = "countdown_string.ogg";
            break;
        case PLAYING:
            sound = "begin_01.ogg";
            break;
        case GAME_OVER:
            sound = "end_01.ogg";
            // Not tracked in _statePanel, so showStatePanel never removes this overlay.
            _holder.add(new UserInterface(_ctx, "ui/pvp/hud/finish/interface.dat"));
            break;
        }
        if (sound != null) {
            _ctx.getRoot().playSound("sound/feedback/pvp/" + sound);
        }
    }

    protected boolean isStatePanel (GameState state)
    {
        switch (state) {
        case COUNTDOWN:
            return (_statePanel == _countdownPanel);
        case PLAYING:
            // PLAYING leaves the countdown up until its timer clears it.
            return (_statePanel == null || _statePanel == _countdownPanel);
        case PRE_GAME:
        case PRE_COUNTDOWN:
            return (_statePanel instanceof PregamePanel);
        case POST_GAME:
            return (_statePanel instanceof PostgamePanel);
        default:
            return false;
        }
    }

    protected Component createStatePanel (GameState state)
    {
        switch (state) {
        case COUNTDOWN:
            // Runs on the app's run queue and clears the countdown after 5100 ms, but only if it
            // is still the current panel.
            new Interval(_ctx.getApp().getRunQueue()) {
                public void expired () {
                    // remove the countdown if it's still around...
                    if (_statePanel == _countdownPanel) {
                        _holder.remove(_statePanel);
                        _statePanel = null;
                    }
                }
            }.schedule(5100);
            return _countdownPanel;

        case PRE_GAME:
        case PRE_COUNTDOWN:
            return new PregamePanel(_ctx);

        case POST_GAME:
            return new PostgamePanel(_ctx);

        default:
            return null;
        }
    }

    @Override // documentation inherited
    protected HelpPanel getHelpPanel ()
    {
        return new ArenaHelpPanel(_ctx, _view);
    }

    @Override // documentation inherited
    protected PartyPanel createPartyPanel ()
    {
        return new ArenaPartyPanel(_ctx);
    }

    /**
     * Field initializers run after the superclass constructor, so the component exists by then.
     */
    protected Container _holder = (Container)getComponent("container");

    protected Component _countdownPanel;
    protected Component _statePanel;
}
