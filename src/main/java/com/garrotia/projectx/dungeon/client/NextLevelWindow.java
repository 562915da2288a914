package com.garrotia.projectx.dungeon.client;

import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.export.ExportUtil.GridUtil;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ModelView;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.client.OptionsDialog;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ui.ProjectXWindow;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.util.MessageBundle;

/**
 * Represents a window for selecting the next dungeon to crawl.
 */
public final class NextLevelWindow extends ProjectXWindow
    implements ActionListener, Tickable, SceneView.SceneListener, DungeonCodes
{
    /**
     * Creates a new next level window.
     */
    public NextLevelWindow (ProjectXContext ctx, SceneView view, EndOfLevelWindow elw)
    {
        super(ctx, false, "ui/elevator/nextlevel/interface_mainwindow.dat");

        _ctx = ctx;
        this.view = view;
        endOfLevelWindow = elw;
        _msgs = ctx.getMessageManager().getBundle("dungeon");

        // add a click listener to the quickadvance button
        levelParty = _ctx.getDObjects().getObject(LevelPartyObject.class);
        gate = _ctx.getGameData().gates.get(levelParty.gateId);
        advanceButton = (Button)getComponent("buttonAdvance");
        advanceButton.addListener(this);

        // initialize the broadcast channels
        BroadcastChannels.initialize();

        // listen to the quit button as well
        quitButton = (Button)getComponent("buttonQuit");
        quitButton.addListener(this);

        _timer = (Label)getComponent("labelAutoAdvance");
        // Slot 1 is the local player, so other members start at slot 2.
        int ii = 1;
        PlaceObject place = _ctx.getPlaceManager().getPlace();
        PlayerObject pobj = _ctx.getPlayerObject();

        // show my own model
        showPlayerModel((ModelView)getComponent("player1Model"), pobj.pawnId);

        // show the models of the other party members
        for (PartyMember member : levelParty.getMembers()) {
            // The local player's model was shown in slot 1.
            if (member.getPlayerId() == pobj.getPlayerId()) {
                continue;// we've handled ourselves
            }
            // Only four model slots exist; a fifth member increments ii to 5 and is skipped.
            if (++ii > 4) {
                // there are only four model slots, skip the rest
                continue;
            }

            // Members not in the place's occupant list get pawn id 0, which hides their model.
            ProjectXOccupantInfo opInfo = (ProjectXOccupantInfo)
                place.occupantInfo.get(member.getPlayerId());
            showPlayerModel((ModelView)getComponent("player" + ii + "Model"),
                opInfo == null ? 0 : opInfo.pawnId);
        }

        // hide the rest
        for (; ii < 4; ii++) {
            ((ModelView)getComponent("player" + (ii + 1) + "Model")).setVisible(false);
        }
        
        // update the 'Leave Party' message
        _interface.setText("labelQuit", _msgs.translate(
            MessageBundle.compose("m.leaveparty_return",
                MessageBundle.taint(OptionsDialog.getLeaveArg(ctx)))));

        // set the initial countdown
        updateCountdown(10);

        // update any indicators that rely on what level we're on
        ctx.refreshLevel();

        // create descriptive level text
        if (levelParty.pendingFloorName != null) {
            String layout = _msgs.translate(
                levelParty.getFloorKey(levelParty.pendingFloorName));
            _interface.setText("labelLevelType", PseudoPlayer.getLevelType(layout));
            _interface.setText("labelLevelSubtype", PseudoPlayer.getLevelSubtype(layout));
            _interface.setText("labelDepth", _msgs.translate(
                levelParty.getLevelLabel(true)));
        }
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // we're already done; don't propagate clicks during the clapout
        if (clicked) {
            return;
        }

        Object source;
        // Clicks on other components are ignored.
        if ((source = event.getSource()) == advanceButton) {
            // proceed to the next level
            endOfLevelWindow.advance(true);

        } else if (source == quitButton) {
            // quit instead of advancing
            endOfLevelWindow.advance(false);
            // Quitting calls advance with false; finish then runs the quit script.
            return;
        }
    }

    // documentation inherited from interface Tickable
    public void tick (float elapsed)
    {
        _elapsed += elapsed;
        // After 10 seconds the window stops ticking and auto-advances once.
        if (_elapsed > 10.0F) {
            _ctx.getWindowManager().removeTickParticipant(this);
            // quickAdvance
            endOfLevelWindow.advance(true);
            return;
        }
        // Remaining time is rounded up, so 9.2 seconds left shows as 10.
        updateCountdown(GridUtil.ceilSeconds(10.0F - _elapsed));
    }

    /**
     * Marks the window as finished and runs the matching closing script.
     */
    public void finish (boolean advance)
    {
        // Guards against running the closing scripts twice, e.g. timer and click together.
        if (clicked) {
            return;
        }
        clicked = true;
        _ctx.getWindowManager().removeTickParticipant(this);
        _timer.setAlpha(0);

        // other options
        if (advance) {
            _interface.runScript("Clicked-Advance");
            // Selects the multi- or solo-player variant of the hide-quit script by party size.
            _interface.runScript("HideQuit-" +
                (levelParty.members.size() > 1 ? "Multi" : "Solo"));

        } else {
            _interface.runScript("Clicked-Quit");
        }
    }

    // documentation inherited
    @Override
    protected void layoutWindow (int width, int height)
    {
        super.layoutWindow(width, height);

        // Resized to content and recentered on every layout pass.
        pack();
        center();
    }

    // documentation inherited
    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        _ctx.getWindowManager().addTickParticipant(this);
    }

    // documentation inherited
    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getWindowManager().removeTickParticipant(this);
    }

    private void updateCountdown (int secs)
    {
        // Seconds are zero-padded to two digits, so 7 shows as "07".
        _timer.setText(_msgs.translate(MessageBundle.compose(
            "m.countdown", MessageBundle.taint(String.format("%1$02d", secs)))));
    }

    private void showPlayerModel (ModelView model, int pawnId)
    {
        // Pawn id 0 means no actor, and the model slot is hidden.
        ActorSprite actor = pawnId == 0 ? null : view.getActor(pawnId);
        if (actor != null) {
            // Only the first config model is used, taking the actor's model config.
            Model configModel = model.getConfigModels()[0];
            configModel.setConfig(actor.getModel().getConfig());
            configModel.tick(GridUtil.lerp(0.5f, 1f));

        } else {
            model.setVisible(false);
        }
    }

    /** Our context. */
    private ProjectXContext _ctx;

    /** Client message bundle. */
    private MessageBundle _msgs;

    /** A reference to the scene view. */
    private SceneView view;

    /** Peered reference to level party object. */
    private LevelPartyObject levelParty;

    /** The current config for the current gate we're in. */
    private GateSummary gate;
    
    /** Report after completing a level. */
    private EndOfLevelWindow endOfLevelWindow;

    /** The quick-move button */
    private Button advanceButton;
    private Button quitButton;

    private Label _timer;
    private float _elapsed;
    private boolean clicked;
}
