package com.garrotia.projectx.board.client;

import com.google.common.collect.Sets;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.board.Log;
import com.garrotia.projectx.board.data.BoardDialogInfo;
import com.garrotia.projectx.client.BaseMapPanel;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.client.WorldMapPanel;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.client.ui.OptionDialog;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.client.GateMapPanel;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.TimeZone;

/**
 * Displays the adventuring board.
 */
public class BoardDialog extends SceneDialog
    implements Tickable, ActionListener, DungeonCodes
{
    public BoardDialog (ProjectXContext ctx, ProjectXSceneView view, BoardDialogInfo info)
    {
        super(ctx, view, "ui/adventureboard/parts/window.dat", info);
        _msgs = ctx.getMessageManager().getBundle("board");
        _arg = info.arg;

        // set up the clock and dismiss button
        _clock = (Label)_interface.getComponent("clock");
        _dismiss = (Button)_interface.getComponent("dismiss");
        _dismiss.addListener(this);

        // set up the start button
        _start = (Button)_interface.getComponent("start");
        _start.addListener(this);

        // set up the gate panel
        _gate = (UserInterface)_interface.getComponent("gatetag");

        // get our interface option toggle buttons
        _tgroup.addListener(this);
        // Grouped toggles register their group in _options, and ungrouped ones register
        // themselves. This lets actionPerformed recognise any option change by its source.
        _join = getToggleButton("joinaparty", _jsgroup);
        _create = getToggleButton("startaparty", _jsgroup);
        _all = getToggleButton("opentoall", _igroup);
        _invite = getToggleButton("inviteonly", _igroup);
        _friends = getToggleButton("allowfriends", null);
        _guild = getToggleButton("allowguild", null);

        // initialize and hook up the party options
        _jsgroup.setSelected(ProjectXPrefs.getPartyOption(ProjectXPrefs.PartyOption.JOIN) ? _join : _create);
        _igroup.setSelected(ProjectXPrefs.getPartyOption(ProjectXPrefs.PartyOption.ALL) ? _all : _invite);
        _friends.setSelected(ProjectXPrefs.getPartyOption(ProjectXPrefs.PartyOption.FRIENDS));
        _guild.setSelected(ProjectXPrefs.getPartyOption(ProjectXPrefs.PartyOption.GUILD));
        _jsgroup.addListener(this);
        _igroup.addListener(this);
        _friends.addListener(this);
        _guild.addListener(this);

        // create the appropriate map panel
        if (info.gateId > 0) {
            _map = new GateMapPanel(ctx);
        } else {
            // The world map lets the player pick a gate, so every selection change is forwarded to
            // selectedGateChanged. The gate map shows a fixed gate, so setSelectedGate notifies
            // this dialog directly instead.
            _map = new WorldMapPanel(ctx) {
                public void setSelectedGate (GateSummary gate) {
                    super.setSelectedGate(gate);
                    BoardDialog.this.selectedGateChanged(gate);
                }
            };
        }
        // The chosen map panel takes the place of the "map_global" placeholder in the window
        // layout.
        _interface.replace("map_global", _map);
        updateClock();
    }

    // documentation inherited from interface Tickable
    public void tick (float elapsed)
    {
        updateClock();
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _dismiss) {
            dismiss();
        } else if (source == _tgroup) {
            int segment = getSelectedSegment();
            GateSummary gate = getSelectedGate();
            // Map rows are offset by one from the gate's floor index, so floor 0 scrolls to row 1.
            int row = gate.getFloorForSegment(segment) + 1;
            if (_map instanceof WorldMapPanel) {
                ((WorldMapPanel)_map).getGateMap().scrollToRow(row);
            } else {
                ((GateMapPanel)_map).scrollToRow(row);
            }
            // flag 2 marks a solo gate
            if (!gate.isSet(2)) {
                _tgroup.setSelectedIndex(segment);
            }
            updateStartButton();
        } else if (source == _start) {
            start();
        } else if (_options.contains(source)) {
            updateOptions();
        }
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        // tick every once in a while
        _ctx.getRoot().addTickParticipant(this);

        // select the requested gate, if any
        int gateId = ((BoardDialogInfo)_info).gateId;
        // For a gate-specific board, selecting the gate also runs updateOptions and
        // updateStartButton through selectedGateChanged. The world-map case has to call them
        // itself.
        if (gateId > 0) {
            GateSummary gate = _ctx.getServerObject().gates.get(gateId);
            if (gate != null) {
                setSelectedGate(gate);
            } else {
                // The map is left without a gate, so the start button stays disabled.
                Log.log.warning("Missing gate summary for board.", "gateId", gateId);
            }

        } else {
            updateOptions();
            updateStartButton();
        }

        // quick-start with the gate named in the argument, if any
        if (_arg == null) {
            return;
        }
        String name = _arg.toLowerCase();
        // The argument is either a name fragment or "name:floor". For example "keep:3" searches
        // for gates whose translated name contains "keep" and requests floor 3. A non-numeric
        // floor throws NumberFormatException.
        int idx = _arg.indexOf(':');
        if (idx != -1) {
            name = _arg.substring(0, idx).toLowerCase();
            _floor = Integer.parseInt(_arg.substring(idx + 1));
        }
        // The first gate whose translated name contains the fragment, ignoring case, is selected
        // and started at once. If none matches, nothing happens.
        for (GateSummary gate : _ctx.getServerObject().gates) {
            if (_ctx.xlate("dungeon", gate.getName()).toLowerCase().contains(name)) {
                setSelectedGate(gate);
                _start.doClick();
                break;
            }
        }
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // stop ticking
        _ctx.getRoot().removeTickParticipant(this);
    }

    /**
     * Sets the gate to display.
     */
    protected void setSelectedGate (GateSummary gate)
    {
        if (_map instanceof WorldMapPanel) {
            ((WorldMapPanel)_map).setSelectedGate(gate);
        } else {
            ((GateMapPanel)_map).setGate(gate);
            // GateMapPanel has no selection hook, so the change must be reported here by hand.
            selectedGateChanged(gate);
        }
    }

    /**
     * Called when the selected gate in the map has changed.
     */
    protected void selectedGateChanged (GateSummary gate)
    {
        if (gate == null) {
            _gate.setConfig("ui/adventureboard/parts/gatetag_empty.dat");
            _tgroup.removeAll();

        } else {
            // update the populated gate panel
            PlayerObject plobj = _ctx.getPlayerObject();
            plobj.getTownId();
            // A negative population hides the population line in the gate tag.
            int population = ((BoardDialogInfo)_info).populations.get(gate.getGateId());
            int segments = gate.getSegmentCount();
            _gate.setConfig(
                "ui/adventureboard/parts/gatetag.dat",
                "Name", _ctx.xlate("dungeon", gate.getName()),
                "Description", _ctx.xlate("dungeon", gate.getDescription()),
                "Energy", String.valueOf(getEnergy(gate)),
                "Crowns", String.valueOf(gate.getCrowns(plobj, 0, _ctx.getServerObject())),
                "Solo", gate.isSet(2) ? _msgs.get("m.solo") : "",
                "Floors", _msgs.get("m.floors", new String[] { String.valueOf(gate.getFloors()) }),
                "Depth", segments == 1 ?
                _msgs.get("m.depth", new String[] { String.valueOf(gate.getDepth()) }) : "",
                "Population", population >= 0 ?
                _msgs.get("m.population", new String[] { String.valueOf(population) }) : "",
                "Icon", gate.getIconPath(),
                "Colorizations", gate.getColorizations());
            // Fetched after setConfig because the gate tag's components are rebuilt with each
            // configuration. Until a gate is shown it stays null, and updateStartButton skips it.
            _crownCost = (Label)_gate.getComponent("crowncost");

            // enumerate the valid tiers
            Container tiers = (Container)_gate.getComponent("tierbuttons");
            tiers.removeAll();
            _tgroup.removeAll();
            // Tier buttons are built only when there is more than one segment. Tiers the player
            // cannot access are shown disabled and left out of _tgroup, so they can never be
            // selected.
            if (segments > 1) {
                for (int ii = 0; ii < segments; ii++) {
                    ToggleButton button = new ToggleButton(_ctx,
                        _msgs.get("m.tier", String.valueOf(ii + 1), gate.getSegmentDepth(ii)));
                    button.setPreferredSize(-1, 32);
                    tiers.add(button);
                    // The button group's selection indices stay aligned with the segment numbers
                    // only because inaccessible tiers are left out of the group.
                    if (plobj.hasGateAccess(gate.getGateId(), ii, false)) {
                        _tgroup.add(button);
                    } else {
                        button.setEnabled(false);
                    }
                }
            }
        }
        updateOptions();
        updateStartButton();
    }

    /**
     * Returns a reference to the selected gate.
     */
    protected GateSummary getSelectedGate ()
    {
        return _map instanceof WorldMapPanel ?
            ((WorldMapPanel)_map).getSelectedGate() : ((GateMapPanel)_map).getGate();
    }

    /**
     * Updates the clock with the current server time.
     */
    protected void updateClock ()
    {
        long time = _ctx.getClient().toServerTime(System.currentTimeMillis());
        // The displayed time is server time formatted in the America/Los_Angeles zone, lowercased,
        // e.g. "3:05pm".
        _clock.setText(CLOCK_FORMAT.format(time).toLowerCase());
    }

    /**
     * Returns the energy cost for the given gate.
     */
    protected int getEnergy (GateSummary gate)
    {
        return _ctx.getServerObject().getElevatorCost(0, gate.isSet(4));
    }

    /**
     * Updates the state of the start button based on whether the player has enough energy and
     * crowns for, and access to, the selected gate.
     */
    protected void updateStartButton ()
    {
        long now = _ctx.getClient().toServerTime(System.currentTimeMillis());
        PlayerObject player = _ctx.getPlayerObject();
        int energy = player.getEnergy(now);
        GateSummary gate = getSelectedGate();
        // With no gate selected the crown cost is 0, but the start button is still disabled by the
        // null check below.
        int crowns = (gate == null) ?
            0 : gate.getCrowns(player, getSelectedSegment(), _ctx.getServerObject());
        if (_crownCost != null) {
            _crownCost.setText(String.valueOf(crowns));
        }
        // Energy is measured at the current server time, since the player's energy depends on the
        // time passed in.
        _start.setEnabled(gate != null && energy >= getEnergy(gate) &&
            player.crowns >= crowns && gate.canAccess(player));
    }

    /**
     * Starts with the selected gate and options.
     */
    protected void start ()
    {
        // disable the button to avoid multiple requests
        _start.setEnabled(false);

        // join or create a party for the selected gate
        final int floor = _floor;
        // The requested floor applies to one start only. It is reset so that later clicks join
        // with -1, meaning no particular floor.
        _floor = -1;
        GateSummary gate = getSelectedGate();
        final int gateId = gate.getGateId();
        final int segment = getSelectedSegment();
        boolean solo = gate.isSet(2);
        final ProjectXPrefs.ConfirmPrompt confirm = ProjectXPrefs.ConfirmPrompt.AUTO_CREATE;
        final boolean autoCreate = !ProjectXPrefs.getConfirmPrompt(confirm);
        final FeedbackListener fl = new FeedbackListener(_ctx, "board") {
            public void requestProcessed (Object result) {
                // A false result means joinParty neither joined nor auto-created a party. The
                // player is then asked whether to create a public party. That request reuses this
                // listener, so its failures also re-enable the start button.
                if (!(Boolean)result) {
                    final FeedbackListener fl = this;
                    // no party was joined; confirm that we want to create one
                    new OptionDialog(
                        _ctx, "board", "m.auto_create_party", "m.cancel", "m.startaparty", confirm) {
                        protected void wasAccepted () {
                            _ctx.getClient().requireService(BoardService.class).createParty(
                                gateId, segment, false, false, false, fl);
                        }
                        protected void wasCancelled () {
                            _start.setEnabled(true); // re-enable the button
                        }
                    }.show();
                } else {
                    super.requestProcessed(result);
                }
            }
            public void requestFailed (String cause) {
                super.requestFailed(cause);
                _start.setEnabled(true); // re-enable the button
            }
        };
        // Solo gates always create a party, whatever the join/create toggle says.
        if (!solo && _join.isSelected()) {
            _ctx.getClient().requireService(BoardService.class).joinParty(
                gateId, segment, floor, ProjectXPrefs.getPartyWithAny(), autoCreate, fl);
        } else {
            // Solo gates are always invite-only. The friend and guild allowances only matter for
            // invite-only parties, so they are forced off for open parties.
            boolean inviteOnly = solo || _invite.isSelected();
            boolean friendsAllowed = inviteOnly && _friends.isSelected();
            boolean guildAllowed = inviteOnly && _guild.isSelected();
            _ctx.getClient().requireService(BoardService.class).createParty(
                gateId, segment, inviteOnly, friendsAllowed, guildAllowed, fl);
        }
    }

    /**
     * Gets the currently selected segment.
     */
    protected int getSelectedSegment ()
    {
        // With no tier buttons the gate has a single segment, so segment 0 is used. Otherwise the
        // group's selected index matches the tier number, because inaccessible tiers are never
        // added to the group.
        return (_tgroup.getButtonCount() == 0) ? 0 : _tgroup.getSelectedIndex();
    }

    /**
     * Updates the options based on selection state.
     */
    protected void updateOptions ()
    {
        GateSummary gate = getSelectedGate();
        // hide(n) shows steps 1 to n-1. So 1 hides every step, 2 shows only the join/create
        // choice, 3 also shows the open/invite choice, and 4 shows all three steps, since
        // NUM_STEPS is 3.
        if (gate == null || gate.isSet(2)) {
            hide(1);
        } else if (_join.isSelected()) {
            hide(2);
        } else if (_all.isSelected()) {
            hide(3);
        } else {
            hide(4);
        }

        // save options
        ProjectXPrefs.setPartyOption(ProjectXPrefs.PartyOption.JOIN, _join.isSelected());
        ProjectXPrefs.setPartyOption(ProjectXPrefs.PartyOption.ALL, _all.isSelected());
        ProjectXPrefs.setPartyOption(ProjectXPrefs.PartyOption.FRIENDS, _friends.isSelected());
        ProjectXPrefs.setPartyOption(ProjectXPrefs.PartyOption.GUILD, _guild.isSelected());
    }

    /**
     * Hides the given step and all subsequent steps.
     */
    protected void hide (int step)
    {
        // Each step has a matching "stepN" and "dividerN" component, numbered 1 to NUM_STEPS. Both
        // are shown or hidden together.
        for (int ii = 1; ii <= NUM_STEPS; ii++) {
            _interface.getComponent("step" + ii).setVisible(ii < step);
            _interface.getComponent("divider" + ii).setVisible(ii < step);
        }
    }

    /**
     * Retrieves a toggle button for the given name, adding it to the given group, if any, and
     * adding the group (or the button, if there is no group) to our set of options.
     */
    protected ToggleButton getToggleButton (String name, ButtonGroup group)
    {
        ToggleButton btn = (ToggleButton)_interface.getComponent(name);
        if (group != null) {
            group.add(btn);
            _options.add(group);
        } else {
            _options.add(btn);
        }
        return btn;
    }

    /** The clock display. */
    protected Label _clock;

    /** Dismisses the board. */
    protected Button _dismiss;

    /** The gate map display. */
    protected BaseMapPanel _map;

    /** Starts the selected gate. */
    protected Button _start;

    /** The label that displays the crown cost for the start button. */
    protected Label _crownCost;

    /** The interface used to display a populated gate. */
    protected UserInterface _gate;

    /** The buttons used to select the dungeon tier. */
    protected ButtonGroup _tgroup = new ButtonGroup();

    /** The buttons used to join or create a party. */
    protected ButtonGroup _jsgroup = new ButtonGroup();

    /** The buttons used to allow all or limit entry. */
    protected ButtonGroup _igroup = new ButtonGroup();

    /** Join a party. */
    protected ToggleButton _join;

    /** Create a party. */
    protected ToggleButton _create;

    /** Allow all visitors. */
    protected ToggleButton _all;

    /** Only allow invitees. */
    protected ToggleButton _invite;

    /** Allow friend visitors. */
    protected ToggleButton _friends;

    /** Allow guild visitors. */
    protected ToggleButton _guild;

    /** Set of all buttons controlling options. */
    protected Set<Object> _options = Sets.newHashSet();

    /** Translation bundle. */
    protected MessageBundle _msgs;

    /** Requested dungeon name and/or floor, if any. */
    protected String _arg;

    /** Requested floor, if any. */
    protected int _floor = -1;

    /** The format used to display the server time. */
    protected static final SimpleDateFormat CLOCK_FORMAT = new SimpleDateFormat("h:mma");
    static { CLOCK_FORMAT.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles")); }

    /** The number of steps in the procedure. */
    protected static final int NUM_STEPS = 3;
}
