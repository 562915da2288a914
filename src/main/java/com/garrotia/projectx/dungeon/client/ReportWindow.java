package com.garrotia.projectx.dungeon.client;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigReference;
import com.garrotia.openal.FileStream;
import com.garrotia.openal.Sound;
import com.garrotia.openal.Stream;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.config.UserInterfaceConfig;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.ui.SlidingPanel;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.Heat;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.projectx.util.ProjectXUtil;
import com.garrotia.util.MessageBundle;

import java.util.List;

/**
 * Shows the change to the player's heat and optionally shows the loot display.
 */
public class ReportWindow extends UserInterfaceWindow
    implements Tickable, ItemCodes, DungeonCodes, ActionListener
{
    /**
     * Builds every sub-window up front and starts only the top title; later panels are revealed in
     * timed phases by tick(). The window adds itself to the root, which triggers wasAdded and
     * starts ticking.
     */
    public ReportWindow (ProjectXContext ctx, ProjectXSceneView view)
    {
        super(ctx, true);

        _ctx = ctx;
        _msgs = _ctx.getMessageManager().getBundle("dungeon");

        setLayer(2);

        LevelPartyObject partyObj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
        PlayerObject plobj = _ctx.getPlayerObject();

        // The elevator fanfare plays once; it is replaced below by a looping track when the loot
        // report will be shown.
        String fanfarePath = partyObj.playFanfare ? "sound/music/fanfare_elevator_1.ogg" : null;
        boolean fanfareLoop = false;

        // Animate in the new floor number.
        _topTitle = new SlidingPanel(ctx,
            new ConfigReference<UserInterfaceConfig>("ui/report/parts/title_currentfloor.dat",
                "Depth Counter", _msgs.get("m.depth", partyObj.depth),
                "Gate Name", view.getSceneTitle(), "Zone Name", view.getSceneSubtitle()),
            SlidingPanel.Side.TOP, 0, false);
        _topTitle.setPreferredSize(new Dimension(_ctx.getRoot().getDisplayWidth(), -1));
        _subWindows.add(_topTitle);

        if (partyObj.pendingFloorName != null) {
            _bottomTitle = new SlidingPanel(ctx,
                new ConfigReference<UserInterfaceConfig>("ui/report/parts/title_nextfloor.dat",
                    "Depth Counter", _msgs.get("m.depth", partyObj.depth + 1),
                    "Gate Name",
                    ProjectXUtil.getSceneTitle(_msgs.xlate(partyObj.pendingFloorName)),
                    "Zone Name",
                    ProjectXUtil.getSceneSubtitle(_msgs.xlate(partyObj.pendingFloorName))),
                SlidingPanel.Side.BOTTOM, 0, false);
            _bottomTitle.setPreferredSize(new Dimension(_ctx.getRoot().getDisplayWidth(), -1));
            _subWindows.add(_bottomTitle);
        }

        // Now set up the heat gained portion.
        Heat heat = partyObj.getHeat(plobj.getOid());
        // Missing heat counts as zero, which skips the heat phases entirely.
        _heatBoost = (heat == null) ? 0 : heat.amount;
        // Dead players get no heat animation even when heat was earned.
        if (_heatBoost > 0 && partyObj.getHealth(plobj.getOid()).current > 0) {
            _heatTitle = new SlidingPanel(ctx, "ui/report/parts/title_heat.dat",
                SlidingPanel.Side.RIGHT, _ctx.getRoot().getDisplayHeight() - 63, false);
            _subWindows.add(_heatTitle);

            _heatList = new SlidingPanel(ctx, "ui/report/parts/heat_list.dat",
                SlidingPanel.Side.RIGHT, 0, false);
            Container container = (Container)_heatList.getComponent("list");
            container.removeAll();
            _subWindows.add(_heatList);
           _heatPanels = Lists.newArrayList();
            for (int ii = 0; ii < HEAT_SLOTS.length; ii++) {
                LevelItem item = plobj.getEquipmentItem(HEAT_SLOTS[ii]);
                if (item != null && !item.isMaxHeat(_ctx.getConfigManager())) {
                    HeatGainedPanel hgp = new HeatGainedPanel(ctx, view, item);
                    _heatPanels.add(hgp);
                    container.add(hgp);
                }
            }
            if (_heatPanels.size() > 0) {
                // The total boost is split evenly across the items that can still gain heat, e.g.
                // 30 heat over 3 items animates 10 on each.
                _heatBoost /= _heatPanels.size();

            } else {
                // With no eligible item there is nothing to animate, and a null _heatPanels is
                // what tells later code to skip phases 1 and 2.
                _heatBoost = 0;
                _heatPanels = null;
            }
        }

        // Create the character window only if there is loot to report.
        if (partyObj.loot.size() > 0) {
            _characterWindow = new CharacterReportWindow(ctx, view);
            _dismiss = (Button)_characterWindow.getComponent("dismiss");
            _dismiss.addListener(this);
            _subWindows.add(_characterWindow);
        }

        // Only bother with the loot report if there was loot.
        if (_characterWindow != null && partyObj.showLoot) {
            fanfarePath = "sound/music/mission_complete.ogg";
            fanfareLoop = true;
            _showReport = true;

        } else if (partyObj.showElevatorChoice) {
            _elevatorChoice = new ElevatorChoiceWindow(ctx, view, this);
            _subWindows.add(_elevatorChoice);
        }

        // Packing must follow all additions so every sub-window has its size before it slides or
        // is added.
        for (Window window : _subWindows) {
            window.pack();
            window.setLayer(2);
        }

        // Skipping straight to phase 3 avoids touching _heatTitle, _heatList and _heatSound, which
        // are null without heat.
        if (_heatPanels == null) {
            // no heat means we start animation 3
            _nextAnimIdx = 3;
        } else {
            // but our first tick is at animation 1
            _heatSound = _ctx.getRoot().getSound("sound/feedback/heat_score.ogg");
        }

        if (fanfarePath != null) {
            _fanfare = ctx.getApp().createStream(fanfarePath, 0.7f, fanfareLoop);
        }

        // Show ourselves and the sliding panels.
        _ctx.getRoot().addWindow(this);
        _topTitle.slide(true);
    }

    /**
     * Called when we notice that the party is about to begin a new level loading
     * sequence.
     */
    public void startLoading ()
    {
        // When _done is still false, only the choice window goes away and the character window
        // stays open.
        clearChoice();
        if (_done) {
            cleanup();
        }
    }

    /**
     * Return if this window is done.
     */
    public boolean isDone ()
    {
        return _done;
    }

    // from ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();

        // Dismiss the report.
        if (source == _dismiss) {
            // During the loot phase, dismissing backdates the phase start so the next tick moves
            // on at once instead of waiting out the 60 seconds.
            if (_animIdx == 3) {
                _previousAnimation = _elapsed - ANIM_INTERVALS[_animIdx];
            } else {
                // advance to the next phase
                if (!_done) {
                    // treat this the same as a choice
                    _done = true;
                    cleanup();
                }
            }
        }
    }

    // from Tickable
    public void tick (float elapsed)
    {
        _elapsed += elapsed;

        // A phase ends once its interval in ANIM_INTERVALS has passed since the last transition;
        // from index 6 onward no more transitions occur.
        if (_animIdx < ANIM_INTERVALS.length &&
                (_elapsed > _previousAnimation + ANIM_INTERVALS[_animIdx])) {
            // The new phase comes from _nextAnimIdx rather than _animIdx + 1, so the constructor
            // can start at phase 3 when there is no heat.
            _animIdx = _nextAnimIdx;
            _nextAnimIdx++;
            _previousAnimation = _elapsed;
            switch (_animIdx) {
            default:
                break;

            case 1: // slide in the heat title
                _heatTitle.slide(true);
                break;

            case 2: {
                // slide in the heat panels
                Dimension ps = _heatList.getPreferredSize(-1, -1);
                _heatList.slide(true, _ctx.getRoot().getDisplayHeight() - 80 - ps.height);
                _heatSound.play(true);
                break;
            }
            case 3: // show this badboy...
                if (_showReport) {
                    _ctx.getRoot().addWindow(_characterWindow);
                    // The return keeps this phase open until the countdown runs out or dismiss is
                    // pressed.
                    return;
                } else {
                    // skip right to the next instructions
                    _animIdx++;
                    // Both indices move forward together so that the fallthrough into case 4
                    // leaves them matching the phase that is really running.
                    _nextAnimIdx++;
                } // fallthrough to show elevator choice

            case 4: // but we may not have an elevator choice
                if (_elevatorChoice != null) {
                    _ctx.getRoot().addWindow(_elevatorChoice);
                    // The choice phase waits for doContinue or the 15 second timeout; on timeout
                    // _descend keeps its default of true.
                    return;
                }
                // we didn't have a choice, fallthrough, but skip to the proper animation
                _animIdx++;
                _nextAnimIdx++;
                // fallthrough for real
            case 5:
                if (_elevatorChoice != null) {
                    // The choice window is told the result, whether it came from the user or from
                    // the default.
                    _elevatorChoice.choose(_descend);
                }
                if (_descend) {
                    if (_bottomTitle != null) {
                        _bottomTitle.slide(true);
                    }
                }
                break;

            case 6:
                // Going up without having shown the loot report: show it now, without a countdown
                if (!_showReport && !_descend && _characterWindow != null) {
                    clearChoice();
                    _characterWindow.hideCountdown();
                    _ctx.getRoot().addWindow(_characterWindow);
                    // Leaving _done false keeps cleanup from removing the character window when
                    // loading starts, so the loot report stays visible.
                    _done = false; // do not close the window yet
                }
                // we inform the server that the report is finished
                sendComplete();
                break;
            }

        } else {
            switch(_animIdx) {
            case 3:
                if (_characterWindow != null) {
                    // The countdown is passed as whole seconds left in the 60 second loot phase.
                    _characterWindow.update(ANIM_INTERVALS[3] - (int)(_elapsed - _previousAnimation));
                }
                break;
            case 2:
                if (_heatPanels != null) {
                    // update the change in heat
                    float heat = _heatBoost * (_elapsed - _previousAnimation) / ANIM_INTERVALS[2];
                    for (HeatGainedPanel hgp : _heatPanels) {
                        hgp.update(heat);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void setAlpha (float alpha)
    {
        super.setAlpha(alpha);
        for (Window window : _subWindows) {
            window.setAlpha(alpha);
        }
    }

    @Override
    public Component getHitComponent (int mx, int my)
    {
        // Input is ignored while the window is fading, so clicks only land when it is fully
        // opaque.
        return (_alpha == 1f) ? super.getHitComponent(mx, my) : null;
    }

    /**
     * Complete the animation in our choice window.
     */
    public void doContinue (boolean descend)
    {
        // Calls outside the choice phase are ignored, so a late or repeated choice has no effect.
        if (_animIdx == 4) {
            _descend = descend;
            if (!_descend) {
                LevelPartyObject partyObj =
                    _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
                if (partyObj != null) {
                    partyObj.elevatorAnimation =
                        "world/dynamic/elevator/univeral/animations/animation_goingup.dat";
                }
            }
            // we simply reset the animation timer to force the next animation phase
            _previousAnimation = _elapsed - ANIM_INTERVALS[_animIdx];
        }
    }

    /**
     * Tell the server everything is good to go.
     */
    protected void sendComplete ()
    {
        LevelPartyObject partyObj =
            _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
        if (partyObj != null) {
            partyObj.levelPartyService.reportComplete(_descend);
            // leave the fanfare playing until we dispose
        }

    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        // we need to tick!
        _ctx.getRoot().addTickParticipant(this);
        // kill the music, if it's playing, except, of course, the fanfare
        for (Stream stream : _ctx.getSoundManager().getStreams()) {
            // Every other stream fades out, and the fanfare is left alone because it is compared
            // by identity.
            if (stream != _fanfare) {
                stream.fadeOut(0.5f, false);
            }
        }
        // play the fanfare!
        if (_fanfare != null) {
            _fanfare.play();
        }
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        // stop animating
        _ctx.getRoot().removeTickParticipant(this);
        // ensure that we've closed all our windows
        for (Window window : _subWindows) {
            // Only windows that are currently shown are removed; the rest were never added or have
            // already been closed.
            if (window.isAdded()) {
                _ctx.getRoot().removeWindow(window);
            }
        }

        clearFanfare();
    }

    /**
     * Stop playing the fanfare if it is playing.
     */
    protected void clearFanfare ()
    {
        if (_fanfare != null) {
            _fanfare.dispose();
            _fanfare = null;
        }
    }

    /**
     * Clean ourselves up.
     */
    protected void cleanup ()
    {
        // No modal anymore
        setModal(false);
        clearFanfare();
        // de-add the CharacterReportWindow.
        if (_characterWindow != null) {
            if (_characterWindow.isAdded()) {
                _ctx.getRoot().removeWindow(_characterWindow);
            }
            // Removing it from _subWindows keeps setAlpha and wasRemoved from touching a window
            // that has been disposed.
            _subWindows.remove(_characterWindow);
            _characterWindow = null;
        }
    }

    /**
     * Clean up the choice window.
     */
    protected void clearChoice ()
    {
        if (_elevatorChoice != null) {
            _ctx.getRoot().removeWindow(_elevatorChoice);
            _subWindows.remove(_elevatorChoice);
            _elevatorChoice = null;
        }
    }

    /** The context. */
    protected ProjectXContext _ctx;

    /** The messages. */
    protected MessageBundle _msgs;

    /** The report windows. */
    protected CharacterReportWindow _characterWindow;

    /** The dismiss button for the characterWindow. */
    protected Button _dismiss;

    /** Our pending sub windows. */
    protected List<Window> _subWindows = Lists.newArrayList();

    /** Whether or not to show the descend window versus the report. */
    protected boolean _showReport;

    /** Lets the user choose whether or not to descend. */
    protected ElevatorChoiceWindow _elevatorChoice;

    /** Whether or not we will descend. */
    protected boolean _descend = true;

    /** The various panels for reporting the different heat values. */
    protected List<HeatGainedPanel> _heatPanels;

    /** The amount of heat boost. */
    protected float _heatBoost;

    /** The top floor title. */
    protected SlidingPanel _topTitle;

    /** The bottom floor title. */
    protected SlidingPanel _bottomTitle;

    /** Heat title. */
    protected SlidingPanel _heatTitle;

    /** The panel holding all of our heat stats. */
    protected SlidingPanel _heatList;

    /** Whether or not we have marked ourselves as completely done. */
    protected boolean _done = true;

    /** Total time elapsed. */
    protected float _elapsed;

    /** Timestamp of previous animation phase. */
    protected float _previousAnimation;

    /** The index into the animation table to use. */
    protected int _animIdx;

    /** The index to use when a tick passes a mark. */
    protected int _nextAnimIdx = 1; // skip #0 for the banners

    /** The sound that plays for the heat gain. */
    protected Sound _heatSound;

    /** Plays a fanfare over the loot window. */
    protected FileStream _fanfare;

    /** The time spent in each animation phase before moving on. */
    protected static final int[] ANIM_INTERVALS = {
        1, // morph
        1, // title
        3, // heat
        60, // loot
        15, // choice
        1   // no loot, no choice... just dismiss
    };

    /** The duration of a fade. */
    protected static final float FADE_INTERVAL = 0.5f;
}
