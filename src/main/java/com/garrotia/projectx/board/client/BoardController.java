package com.garrotia.projectx.board.client;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.aw;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.Arrays;
import java.util.List;

/**
 * Handles basic UI for the adventure board.
 */
public class BoardController
    implements com.garrotia.opengl.gui.event.ActionListener
{
    /**
     * Creates a new board controller with the supplied interface.
     */
    public BoardController (ProjectXContext ctx, ay iface)
    {
        _ctx = ctx;
        _msgs = ctx.getMessageManager().dI("board");
        _interface = iface;

        // initialize the buttons
        _joinPartyButton = createAccessButton("button_joinparty",
            _accessGroup, ProjectXPrefs.PartyMode.JOIN);
        _formPartyButton = createAccessButton("button_formparty",
            _accessGroup, ProjectXPrefs.PartyMode.CREATE);
        _privateButton = createAccessButton("button_playprivate",
            _accessGroup, ProjectXPrefs.PartyMode.PRIVATE);
        _soloButton = createAccessButton("button_playsolo",
            _accessGroup, ProjectXPrefs.PartyMode.SOLO);

        // resolve the start button
        _startButton = (e_2)iface.getComponent("start");

        // make the depth buttons invisible until explicitly made visible
        _tierPanel = (Container)iface.getComponent("buttonsDepth");
        // The panel stays hidden until updateTiers finds a gate with more than one tier. While it
        // is hidden, getSelectedTier reports 0.
        _tierPanel.setVisible(false);
        // resolve our difficulty controls
        _difficulties = Arrays.asList(
            DungeonCodes.Difficulty.values());
        _difficultyLess = (e_2) iface.getComponent("diff_less");
        _difficultyMore = (e_2) iface.getComponent("diff_more");
        _difficultyLabel = (Label) iface.getComponent("label_difficulty");

        _difficultyLabel.setTooltip(new aw() {
            @Override
            public final String getWindowStyle () {
                return "Adventure Board/TooltipWindow";
            }
            @Override
            public final float getTimeout () {
                return 0f;
            }
        });

        // listen for difficulty changes
        _difficultyLess.addListener$2eebd3b8(this);
        _difficultyMore.addListener$2eebd3b8(this);
        // Both arrows are wired before the first update, so the label shows the stored difficulty
        // from the start.
        updateDifficulty();

        // restore state from prefs
        selectAccessFromPrefs();
        // The listener is added after restoring the selection from prefs, so the restore cannot
        // trigger actionPerformed and write the mode back.
        _accessGroup.addListener(this);

        // resolve our depth buttons and create our associated button group
        for (int ii = 0; ii < 3; ++ii) {
            // Component names are 1-based ("button_tier1" to "button_tier3"), while the array is
            // 0-based.
            _tierButtons[ii] = (ToggleButton)iface.getComponent("button_tier" + (ii + 1));
            _tierGroup.add(_tierButtons[ii]);
        }
        _tierGroup.addListener(this);
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _accessGroup) {
            // Any access change reapplies the current solo restriction. That also updates the
            // config panel and saves the chosen party mode.
            setAloneAccess(_aloneAccess);
        } else if (source == _tierGroup) {
            onTierSelected();
        } else if (source == _difficultyMore || source == _difficultyLess) {
            int offset = (source == _difficultyMore ? 1 : -1);
            // If the stored difficulty is not in the list, indexOf gives -1. Either arrow then
            // clamps to 0.
            int current = _difficulties.indexOf(ProjectXPrefs.getDifficulty());
            // The index is clamped to [0, size - 1], so an arrow at either end leaves the
            // difficulty unchanged.
            current = Math.max(0, Math.min(_difficulties.size() - 1, current + offset));
            ProjectXPrefs.setDifficulty(_difficulties.get(current));
            updateDifficulty();
        }
    }

    /**
     * Returns a reference to the interface with which this controller is operating.
     */
    public final ay getInterface ()
    {
        return _interface;
    }

    /**
     * Sets the action and argument for the start button.
     */
    public final void setStartAction (String action, Object arg)
    {
        _startButton.setAction(action);
        _startButton.setArgument(arg);
    }

    /**
     * Sets whether or not the start button is enabled.
     */
    public final void setStartEnabled (boolean enabled)
    {
        _startButton.setEnabled(enabled);
    }

    /**
     * Returns the index of the selected adventure tier, or <code>0</code> for none.
     */
    public final int getSelectedTier ()
    {
        return _tierPanel.isVisible() ? _tierGroup.getSelectedIndex() : 0;
    }

    /**
     * Selects a tier, or none.
     */
    public final void setSelectedTier (int tier)
    {
        _tierGroup.setSelectedIndex(tier);
    }

    /**
     * Updates the state of the depth buttons for the specified gate
     * (or <code>null</code> if the pane is collapsed).
     */
    public final void updateTiers (GateSummary gate)
    {
        int depthCount = (gate == null) ? 0 : gate.getSegmentCount();
        // gate is only dereferenced when depthCount > 1, which a null gate rules out. Flag bit 8
        // hides tier choice even on multi-tier gates.
        boolean showDepth = (depthCount > 1) && ((gate.getFlags() & 8) != 8);

        // clear out any previous tier selection state of the entire group
        _tierGroup.setSelectedIndex(0);

        // do nothing more if the depth pane's collapsed
        _tierPanel.setVisible(showDepth);
        if (!showDepth) {
            return;
        }

        // otherwise, glance at the player limits to see what's valid
        PlayerObject user = _ctx.getPlayerObject();
        // All three buttons are always filled. Tiers beyond the gate's count get the "no depth"
        // text and stay disabled.
        for (int ii = 0; ii < 3; ++ii) {
            String tierName = String.valueOf(ii + 1);

            if (ii < depthCount) {
                // if the current tier is valid, list its name
                _tierButtons[ii].setText(
                    _msgs.e("m.tier", tierName, String.valueOf(gate.getSegmentDepth(ii))));
            } else {
                // if the current tier isn't valid, notify the player
                _tierButtons[ii].setText(
                    _msgs.g("m.tier_nodepth", tierName));
            }
            // A tier is enabled only if the gate has it and the player may use it.
            boolean enabled = (ii < depthCount)
                && (user.hasGateAccess(gate.getGateId(), ii, false));
            _tierButtons[ii].setEnabled(enabled && (ii < depthCount));

            // The restriction tooltip shows only on existing tiers the player cannot use; every
            // other button gets none.
            _tierButtons[ii].setTooltipText(
                (enabled || ii >= depthCount) ? 
                    null : _msgs.get("i.tier_" + tierName));
        }
    }

    /**
     * Called when a tier is selected.  Does nothing by default.
     */
    public void onTierSelected ()
    {
    }

    /**
     * Creates the specified gate.
     */
    public final void enterGate (GateSummary gate, int tieridx)
    {
        // disable the start button; it will be re-enabled if the request fails
        _startButton.setEnabled(false);

        int gateLevel = gate.getGateId();
        int tier = getSelectedTier();
        DungeonCodes.Difficulty difficulty = ProjectXPrefs.getDifficulty();
        // Gate flag 2 forces a new party whatever the access mode, and it also bypasses the join
        // path below.
        boolean newParty = gate.isSet(2) ||
                (_soloButton.isSelected() || _privateButton.isSelected());

        // This is true when the auto-create prompt is turned off; it goes into joinParty's
        // autoCreate argument.
        boolean skipAutoCreate = !ProjectXPrefs.isPromptEnabled(ProjectXPrefs.ConfirmPrompt.AUTO_CREATE);

        PartyCreateRequest dungeonListener = new PartyCreateRequest (this,
                _ctx, "board",
                ProjectXPrefs.ConfirmPrompt.AUTO_CREATE,
                difficulty, gateLevel, tier);

        if (!gate.isSet(2) && _joinPartyButton.isSelected()) {
            _ctx.getClient().aR(BoardService.class).joinParty(
                    gateLevel, tier, -1,
                    ProjectXPrefs.getPartyWithAny(), skipAutoCreate,
                    dungeonListener);
        } else {
            // otherwise, instantly start the dungeon; a new party (solo, private or flag 2) is
            // invite-only, as on the board dialog
            _ctx.getClient().aR(BoardService.class).createParty(gateLevel, tier,
                    newParty, false, false, dungeonListener);
        }
    }

    /**
     * Updates the state of the start button for the supplied gate (or <code>null</code> for no
     * selection).
     */
    public final void updateStartButton (GateSummary gate)
    {
        // Start is enabled only for a non-null gate the player can enter.
        _startButton.setEnabled(
            (gate != null) && gate.canAccess(_ctx.getPlayerObject(),
                gate.getFloorForSegment(getSelectedTier())));
    }

    /**
     * Returns a reference to the start button.
     */
    public final e_2 getStartButton ()
    {
        return _startButton;
    }

    /**
     * Convenience function for querying whether or not the "play solo" radio button has been
     * selected.
     */
    public final boolean isSoloSelected ()
    {
        return _soloButton.isSelected();
    }

    /**
     * Convenience function for querying whether or not the "play privately" radio button has been
     * selected.
     */
    public final boolean isPrivateSelected ()
    {
        return _privateButton.isSelected();
    }

    /**
     * Returns whether or not this player has decided to play in an instance from which outsiders are
     * excluded.
     */
    public final boolean isPrivateOnly ()
    {
        return _soloButton.isSelected() || _privateButton.isSelected();
    }

    /**
     * Returns whether or not this player has decided to flag their session as private.
     */
    public final boolean isPrivateFlag ()
    {
        return !_soloButton.isSelected() && _privateButton.isSelected();
    }

    /**
     * Returns whether or not this player has decided to join an existing instance instead of creating
     * a completely new one.
     */
    public final boolean isJoinSelected ()
    {
        return _joinPartyButton.isSelected();
    }

    /**
     * Sets whether the player is restricted to solo play, in which case the other access
     * options are disabled.
     */
    public final void setAloneAccess (boolean solo)
    {
        // don't let setSelected calls send us into a weird loop
        if (_internalLock) {
            // setSelected below can fire the group's action, which calls back into this method.
            // The lock stops that re-entry.
            return;
        }
        _internalLock = true;
        try {
            _aloneAccess = solo;
            if (solo) {
                // Forced solo selects the solo button and locks out the other access options.
                _accessGroup.setSelected(_soloButton);
                _joinPartyButton.setEnabled(false);
                _formPartyButton.setEnabled(false);
                _privateButton.setEnabled(false);
            } else if (!_joinPartyButton.isEnabled() || !_formPartyButton.isEnabled() || !_privateButton.isEnabled()) {
                _joinPartyButton.setEnabled(true);
                _formPartyButton.setEnabled(true);
                _privateButton.setEnabled(true);
                selectAccessFromPrefs();
            }
            ToggleButton button = _accessGroup.getSelected();
            if (button == _joinPartyButton || button == _soloButton) {
                // The access config panel is hidden for join and solo and shown for the other
                // modes.
                _interface.setVisible("accessConfig", false);
            } else {
                _interface.setVisible("accessConfig", true);
            }

            // The mode is saved only when solo is not forced, so a forced selection never replaces
            // the stored preference.
            if (!_aloneAccess) {
                ProjectXPrefs.setPartyMode(_partyModeByButton.get(button));
            }
        } finally {
            _internalLock = false;
        }
    }

    /**
     * Refresh difficulty UI elements.
     */
    public void updateDifficulty ()
    {
        // update our current difficulty first
        DungeonCodes.Difficulty current = ProjectXPrefs.getDifficulty();
        // A difficulty missing from the list gives -1, which disables "less" and leaves "more"
        // enabled.
        int currentIndex = _difficulties.indexOf(current);

        // update button enablement
        _difficultyLess.setEnabled(currentIndex > 0);
        _difficultyMore.setEnabled(currentIndex < (_difficulties.size() - 1));

        // update our label to reflect the current difficulty
        _difficultyLabel.setText(_msgs.xlate(current.getDesc()));
        _difficultyLabel.setTooltipText(
            _msgs.xlate(current.getTooltipText()));
        _difficultyLabel.setStyleConfig(
            "Difficulty/" + current.getSetting());
    }

    /**
     * Grabs whatever we thought the party mode last was and selects it.
     */
    private void selectAccessFromPrefs ()
    {
        // If no button maps to the stored mode, the inverse lookup yields null and the group is
        // given null.
        _accessGroup.setSelected(
                _partyModeByButton.inverse().get(ProjectXPrefs.getPartyMode()));
    }

    /**
     * Creates an access selection button from the supplied elements.
     */
    private ToggleButton createAccessButton (
            String path, ButtonGroup group, ProjectXPrefs.PartyMode partyMode)
    {
        ToggleButton button = (ToggleButton) _interface.getComponent(path);
        group.add(button);
        // A BiMap needs unique values: each party mode can belong to only one button, and binding
        // a repeated mode throws.
        _partyModeByButton.put(button, partyMode);
        return button;
    }

    /** The application context. */
    private ProjectXContext _ctx;

    /** Our main message bundle. */
    private MessageBundle _msgs;

    /** Our interface. */
    private ay _interface;

    /** Maps the access buttons to their party modes. */
    private BiMap<ToggleButton, ProjectXPrefs.PartyMode> _partyModeByButton = HashBiMap.create();

    /** Used to ensure the user belongs to exactly one of the specified radio buttons. */
    private ButtonGroup _accessGroup = new ButtonGroup();

    /** Whether the player is restricted to solo play. */
    private boolean _aloneAccess;

    /** Used to guard against setSelected callbacks causing problems. */
    private boolean _internalLock;

    /** The group of tier buttons. */
    protected ButtonGroup _tierGroup = new ButtonGroup();

    /** The access selection buttons. */
    private ToggleButton _joinPartyButton, _formPartyButton, _privateButton, _soloButton;

    /** The tier buttons. */
    private ToggleButton[] _tierButtons =
        new ToggleButton[3];

    /** This will be made visible only when needed. */
    private Container _tierPanel;

    /** List of difficulties. */
    private List<DungeonCodes.Difficulty> _difficulties;

    /**
     * Controls for flipping between different difficulties.
     */
    private e_2 _difficultyLess, _difficultyMore;

    /** Difficulty label. */
    private Label _difficultyLabel;

    /** The start button. */
    protected e_2 _startButton;

}
