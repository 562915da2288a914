/*
 * Shows a gate's map as a scrolling column of rows: the source town, one row per gate wheel
 * holding that wheel's wedges, and the destination town. setGate rebuilds these rows and a
 * per-floor array of wedge panels. While the panel is added it ticks every frame, and updateWheels
 * reorders each row's wedges from server time so the wheel appears to turn. When the party object
 * belongs to the shown gate, it drives the path lines, the "here" markers, the goal flag and the
 * scrolling. validate applies a pending scroll to the player's town row once layout has run.
 */
package com.garrotia.projectx.dungeon.client;

import com.samskivert.util.RunAnywhere;
import com.garrotia.math.FloatMath;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ScrollPane;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.background.Background;
import com.garrotia.opengl.gui.background.ImageBackground;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.client.BaseMapPanel;
import com.garrotia.projectx.client.WorldMapPanel;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.town.data.TownSummary;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * Displays a map of a world gate.
 */
public class GateMapPanel extends BaseMapPanel
    implements Tickable, ActionListener, DungeonCodes
{
    /**
     * Creates a new local map panel.
     */
    public GateMapPanel (ProjectXContext ctx, WorldMapPanel worldmap)
    {
        // The world map is kept so that the dismiss button can clear the gate it has selected.
        this(ctx, "ui/adventureboard/parts/map_local.dat", worldmap);
    }

    /**
     * Creates a new global map panel.
     */
    public GateMapPanel (ProjectXContext ctx)
    {
        // No world map is passed here, so _worldmap stays null for the global panel.
        this(ctx, "ui/adventureboard/parts/map_global.dat", null);
    }

    /**
     * Creates a new gate map panel.
     */
    public GateMapPanel (ProjectXContext ctx, String name, WorldMapPanel worldmap)
    {
        // The remaining components are looked up by name in the layout loaded by the superclass. A
        // layout may lack some of them, which is why _name and _dismiss are null-checked before
        // use.
        super(ctx, name);

        _worldmap = worldmap;
        _name = (Label)getComponent("gatename");

        if ((_dismiss = (Button)getComponent("dismiss")) != null) {
            _dismiss.addListener(this);
        }
        _scrollpane = (ScrollPane)getComponent("scrollpane");
    }

    /**
     * Sets the gate shown on this panel.
     */
    public void setGate (GateSummary gate)
    {
        // Everything from a previous gate is dropped first. A null gate then leaves a zero-length
        // wedge array, and updateWheels returns early because _gate is null.
        _rows.removeAll();
        _dpanel = null;
        _gate = gate;

        if (gate == null) {
            _wpanels = new WedgePanel[0][];
            return;
        }

        if (_name != null) {
            _name.setText(_ctx.xlate("dungeon", gate.getName()));
        }

        // add the source town panel in a row of its own
        ServerObject serverobj = _ctx.getServerObject();
        // If the source id has no entry in the server's towns, no source row is added.
        TownSummary source = serverobj.towns.get(gate.getSourceId());
        if (source != null) {
            Container row = addRow(0);
            SourceTownPanel panel = new SourceTownPanel(_ctx, source);
            row.add(panel);
        }

        GateSummary.Wheel[] wheels = gate.getWheels();
        _wpanels = new WedgePanel[wheels.length][];
        int townId = _ctx.getPlayerObject().getTownId();

        // add the wheel panels in rows of their own
        _trow = null;
        for (int ii = 0; ii < wheels.length; ii++) {
            GateSummary.Wheel wheel = wheels[ii];
            final Container row = addRow(0);
            GateSummary.Wedge[] wedges = wheel.getWedges();
            // Slots for None wedges are skipped and stay null. updateWheels, getPlace and the
            // connection code all read this array, so they must cope with those gaps.
            _wpanels[ii] = new WedgePanel[wedges.length];
            for (int jj = 0; jj < wedges.length; jj++) {
                GateSummary.Wedge wedge = wedges[jj];
                if (wedge instanceof GateSummary.None) {
                    continue;
                }
                row.add(_wpanels[ii][jj] = new WedgePanel(_ctx, ii, jj));

                // keep track of the row in which their current town is located (if any)
                if (wedge instanceof GateSummary.Subtown &&
                        ((GateSummary.Subtown)wedge).getTownId() == townId) {
                    _trow = row;
                }
            }
            // Spacers are added only to rows holding at least two wedge panels, the same threshold
            // updateWheels uses before it rotates a row.
            if (row.getComponentCount() > 1) {
                // The spacer image depends on the wheel kind: random wheels get "random", a
                // negative direction gets "left" and anything else gets "right".
                String dir = wheel instanceof GateSummary.Random ? "random" :
                    (wheel.getDirection() < 0 ? "left" : "right");
                // A minimum of 1 by 1 is reported instead of one taken from the image.
                final Background bg = new ImageBackground(
                    0, _ctx.getImageCache().getImage(
                    "ui/adventureboard/images/mapicons/spacer_" + dir + ".png")) {
                    @Override
                    public int getMinimumWidth () {
                        return 1;
                    }
                    @Override
                    public int getMinimumHeight () {
                        return 1;
                    }
                };
                // This inserts one more spacer than there are panels. For panels A, B, C,
                // inserting at 3, 2, 1 and 0 gives S A S B S C S, so the panels end up at the odd
                // child indices 1, 3 and 5.
                for (int jj = row.getComponentCount(); jj >= 0; jj--) {
                    row.add(jj, new Spacer(_ctx, 17, 34) {
                        @Override
                        public Background getBackground () {
                            return bg;
                        }
                    });
                }
            }
        }

        // finally, add the destination town panel in a final row
        TownSummary dest = serverobj.towns.get(gate.getDestId());
        if (dest != null) {
            // The destination panel goes straight into _rows instead of through addRow, and it is
            // kept in _dpanel for getPlace.
            _rows.add(_dpanel = new DestTownPanel(_ctx, dest));
        }
        // This puts the new rows into their current rotation immediately instead of waiting for
        // the next tick.
        updateWheels();

        // scroll to the row containing the current floor if in party
        LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
        if (partyobj != null && partyobj.gateId == _gate.getGateId()) {
            // The row index is the party's floor minus two, so floor 2 scrolls to row 0 and floors
            // 0 and 1 give a negative index and no scroll. The scroll is posted to the app run
            // queue rather than called here.
            final int row = partyobj.floor - 2;
            if (row >= 0) {
                _ctx.getApp().getRunQueue().postRunnable(new Runnable() {
                    public void run () {
                        scrollToRow(row);
                    }
                });
            }
        }
    }

    /**
     * Returns a reference to the current gate being displayed.
     */
    public GateSummary getGate ()
    {
        return _gate;
    }

    /**
     * Scrolls to show the specified row.
     */
    public void scrollToRow (int row)
    {
        int ovalue = _scrollpane.getVerticalScrollBar().getModel().getValue();
        // The target is computed from the row's current layout position, so a zero distance
        // returns at once without adding a ticker.
        int nvalue = getScrollValue(_rows.getComponent(row));
        if (ovalue == nvalue) {
            return;
        }
        // This duration comes from constant-acceleration motion, distance = accel·t²/2. For
        // example, a distance of 300 gives sqrt(600 / 60000) = 0.1.
        final float duration = FloatMath.sqrt(2f * Math.abs(ovalue - nvalue) / SCROLL_ACCEL);
        _ctx.getRoot().addTickParticipant(new Tickable() {
            public void tick (float elapsed) {
                int value;
                // The ticker finishes when the duration has elapsed or the panel stops showing. It
                // then snaps to the exact target and unregisters itself, so it never outlives the
                // scroll.
                if ((_total += elapsed) >= duration || !isShowing()) {
                    value = nvalue;
                    _ctx.getRoot().removeTickParticipant(this);
                } else {
                    // The curve 2t − t² starts fast and eases to a stop at t = 1. At t = 0.5, 75%
                    // of the distance is covered.
                    float t = _total / duration;
                    value = (int)FloatMath.lerp(ovalue, nvalue, 2f*t - t*t);
                }
                _scrollpane.getVerticalScrollBar().getModel().setValue(value);
            }
            protected float _total;
        });
    }

    // documentation inherited from interface Tickable
    public void tick (float elapsed)
    {
        // Updates are skipped while hidden, but the panel stays registered until wasRemoved.
        if (isShowing()) {
            updateWheels();
        }
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        // Only the dismiss button is handled; selecting no gate on the world map is how the panel
        // is closed.
        if (source == _dismiss) {
            _worldmap.setSelectedGate(null);
        }
    }

    @Override
    public void validate ()
    {
        super.validate();

        // update the scrollpane based on the trow, if any
        if (_trow == null) {
            return;
        }
        // _trow is set by setGate and cleared right after use, so the jump to the player's town
        // row happens once, after the first layout that follows.
        _scrollpane.getVerticalScrollBar().getModel().setValue(getScrollValue(_trow));
        _trow = null;
    }

    /**
     * Returns the scroll value to set for the given row.
     */
    protected int getScrollValue (Component row)
    {
        // For a rows height of 1000, a row at y 200 and a row height of 40, this gives 1000 − 200
        // + 30 = 830.
        return _rows.getHeight() - row.getY() + 3*row.getHeight()/4;
    }

    @Override
    protected String getTitle ()
    {
        return _ctx.xlate("dungeon", "m.gate_map_title");
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        // Registering here and unregistering in wasRemoved keeps ticks limited to the time the
        // panel is in the hierarchy.
        _ctx.getRoot().addTickParticipant(this);

        updateWheels();
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getRoot().removeTickParticipant(this);
    }

    /**
     * Updates the position of the wedge panels.
     */
    protected void updateWheels ()
    {
        if (_gate == null) {
            return;
        }
        // The client's clock is converted to server time, so the wheel positions follow the
        // server's timeline.
        long now = _ctx.getClient().toServerTime(RunAnywhere.currentTimeMillis());
        GateSummary.Wheel[] wheels = _gate.getWheels();
        for (int ii = 0; ii < wheels.length; ii++) {
            WedgePanel[] wpanels = _wpanels[ii];
            // The length includes null slots for None wedges; the non-null count is checked
            // separately below.
            if (wpanels.length < 2) {
                continue; // nothing to animate
            }
            GateSummary.Wheel wheel = wheels[ii];

            // we center on the wedge boundary between the two middle wedges if there
            // are an even number
            int center;
            if (wheel instanceof GateSummary.Random) {
                center = 0; // random wheels just show as is
            } else {
                // With an odd number of wedges, the wedge at position 0 becomes the center. With
                // an even number, a wedge boundary is used, because the middle falls between two
                // slots.
                center = ((wpanels.length & 1) == 0) ?
                    wheel.getWedgeBoundary(0f, now) : wheel.getWedgeIndex(0f, now);
            }
            // For three wedges with center 0, the offset is 0 + 1 + 1 = 2, so the order is 2, 0, 1
            // and wedge 0 lands in the middle slot.
            int offset = center + wpanels.length/2 + 1;
            Row row = null;
            int count = 0;
            for (WedgePanel panel : wpanels) {
                if (panel != null) {
                    row = (Row)panel.getParent();
                    count++;
                }
            }
            // The row is found through any non-null panel's parent, and a row with fewer than two
            // panels has no spacers, so the odd-slot layout below cannot be assumed.
            if (count < 2) {
                continue;
            }
            List<Component> children = row.getChildren();
            int slot = 0;
            for (int jj = 0; jj < wpanels.length; jj++) {
                // Walking the panels from the offset modulo the length rotates the wheel into row
                // order, and null slots take no row position.
                WedgePanel panel = wpanels[(jj + offset) % wpanels.length];
                if (panel == null) {
                    continue;
                }
                // Wedge panels sit at the odd child indices because of the spacers inserted in
                // setGate.
                int idx = slot++ * 2 + 1;
                // At the first panel already in its slot, the rest of the row is treated as
                // unchanged; this usually stops the loop on the first check when the rotation has
                // not moved.
                if (children.get(idx) == panel) {
                    break;
                }
                // Children are replaced in place, so the spacers at even indices are never
                // touched.
                children.set(idx, panel);
                panel.invalidate();
            }
        }
    }

    /**
     * Returns the place panel at the specified wedge position and time.
     */
    protected PlacePanel getPlace (int floor, float position, long when)
    {
        // Any floor past the last wheel maps to the destination panel, which is null when the
        // destination town was not found.
        if (floor >= _wpanels.length) {
            return _dpanel;
        }
        int idx = _gate.getWheels()[floor].getWedgeIndex(position, when);
        // This returns null when the wedge at that position is a None wedge.
        return _wpanels[floor][idx];
    }

    /** The scroll acceleration. */
    protected static final float SCROLL_ACCEL = 60000f;

    /**
     * A panel displaying a source town.
     */
    protected class SourceTownPanel extends TownPanel
    {
        public SourceTownPanel (ProjectXContext ctx, TownSummary town)
        {
            super(ctx, town);
        }

        @Override
        public void drawCurrentConnections (Color4f color)
        {
            // nothing
        }

        @Override
        public void drawPathConnections ()
        {
            LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
            if (partyobj != null && partyobj.gateId == _gate.getGateId()) {
                // The source town draws a path to the wedge the party chose on floor 0.
                drawConnection(_wpanels[0][partyobj.wedgeIndices[0]], PATH_CONNECTION);
            }
        }

        @Override
        protected boolean wasHere ()
        {
            LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
            // The source counts as visited whenever the party is in this gate, whatever its floor.
            return partyobj != null && partyobj.gateId == _gate.getGateId();
        }
    }

    /**
     * A panel displaying the destination town.
     */
    protected class DestTownPanel extends TownPanel
    {
        public DestTownPanel (ProjectXContext ctx, TownSummary town)
        {
            super(ctx, town);
        }

        @Override
        protected void wasAdded ()
        {
            super.wasAdded();

            // set the goal flag based on whether the party is on the top floor
            LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
            // This is evaluated only when the panel is added. The top floor is the last wheel
            // index, so reaching it sets the goal flag.
            _goal = (partyobj != null && partyobj.gateId == _gate.getGateId() &&
                partyobj.floor == _wpanels.length-1);
        }

        /** Whether or not the party has made it to the goal. */
        protected boolean _goal;
    }

    /**
     * A panel showing a wedge.
     */
    protected class WedgePanel extends PlacePanel
    {
        public WedgePanel (ProjectXContext ctx, int floor, int wedgeIndex)
        {
            super(ctx);
            _floor = floor;
            _wedgeIndex = wedgeIndex;
        }

        @Override
        public void drawCurrentConnections (Color4f color)
        {
            // nothing
        }

        @Override
        public void drawPathConnections ()
        {
            LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
            if (partyobj == null || partyobj.gateId != _gate.getGateId()) {
                return;
            }
            int nfloor = _floor + 1;
            // This wedge draws the confirmed path to the next floor only if it was the party's
            // choice on its own floor and a choice for the next floor is already recorded.
            if (nfloor < partyobj.wedgeIndices.length &&
                    partyobj.wedgeIndices[_floor] == _wedgeIndex) {
                drawConnection(_wpanels[nfloor][partyobj.wedgeIndices[nfloor]],
                    PATH_CONNECTION);
            }
            // A preview line to the next floor is drawn only from the wedge the party currently
            // occupies, and only if a next wheel exists.
            if (partyobj.floor == _floor && partyobj.wedgeIndices[_floor] == _wedgeIndex &&
                    nfloor < _gate.getWheels().length) {
                GateSummary.Wheel nextWheel = _gate.getWheels()[nfloor];
                if (nextWheel instanceof GateSummary.Random) {
                    // A random next wheel has no fixed alignment, so every wedge on the next floor
                    // is marked as possible.
                    for (PlacePanel panel : _wpanels[nfloor]) {
                        drawConnection(panel, NEXT_PATH_CONNECTION);
                    }
                } else {
                    long now = _ctx.getClient().toServerTime(RunAnywhere.currentTimeMillis());
                    // The party's current wedge is turned into a wheel position at the current
                    // time, and the wedge of the next wheel lying at that same position is the one
                    // it connects to. Because nfloor is below the wheel count, getPlace never
                    // returns the destination here.
                    float pos = _gate.getWheels()[_floor].getWedgePosition(
                        partyobj.getCurrentWedgeIndex(), now);
                    PlacePanel panel = GateMapPanel.this.getPlace(nfloor, pos, now);
                    if (panel != null) {
                        drawConnection(panel, NEXT_PATH_CONNECTION);
                    }
                }
            }
        }

        @Override
        protected String getName ()
        {
            // The name, description, icon and colorizations are all read from the wedge data at
            // this panel's floor and index, so they follow whatever gate is currently set.
            return _gate.getWheels()[_floor].getWedges()[_wedgeIndex].getName(_ctx);
        }

        @Override
        protected String getDescription ()
        {
            return _gate.getWheels()[_floor].getWedges()[_wedgeIndex].getDescription(_ctx);
        }

        @Override
        protected String getIcon ()
        {
            return _gate.getWheels()[_floor].getWedges()[_wedgeIndex].getIcon(_ctx);
        }

        @Override
        protected ColorizationConfig[] getColorizations ()
        {
            return _gate.getWheels()[_floor].getWedges()[_wedgeIndex].getColorizations(_ctx);
        }

        @Override
        protected boolean wasHere ()
        {
            LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
            // wasHere checks the recorded choice for this floor, while isHere checks that the
            // party is on this floor now and in this wedge.
            return (partyobj != null && partyobj.gateId == _gate.getGateId() &&
                _floor < partyobj.wedgeIndices.length && partyobj.wedgeIndices[_floor] == _wedgeIndex);
        }

        @Override
        protected boolean isHere ()
        {
            LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
            return (partyobj != null && partyobj.gateId == _gate.getGateId() &&
                partyobj.floor == _floor && partyobj.getCurrentWedgeIndex() == _wedgeIndex);
        }

        @Override
        protected boolean isHere (Whereabouts whereabouts)
        {
            // Only party whereabouts carry a gate, floor and wedge; any other kind never counts as
            // being on a wedge.
            if (!(whereabouts instanceof Whereabouts.Party)) {
                return false;
            }
            Whereabouts.Party pwhere = (Whereabouts.Party)whereabouts;
            return (pwhere.gateId == _gate.getGateId() && pwhere.floor == _floor &&
                pwhere.wedgeIndex == _wedgeIndex);
        }

        /** The floor in this wedge's parent gate. */
        protected int _floor;

        /** The index of this wedge on its floor. */
        protected int _wedgeIndex;
    }

    /** The worldmap panel that created this panel, if any. */
    protected WorldMapPanel _worldmap;

    /** A label displaying the gate name. */
    protected Label _name;

    /** Dismisses this panel. */
    protected Button _dismiss;

    /** The scroll pane containing this panel's rows column. */
    protected ScrollPane _scrollpane;

    /** The gate displayed in this panel. */
    protected GateSummary _gate;

    /** For each floor of the gate, the setup of wedge panels. */
    protected WedgePanel[][] _wpanels;

    /** The dest town panel. */
    protected DestTownPanel _dpanel;

    /** The row containing the current town, if any. */
    protected Container _trow;
}
