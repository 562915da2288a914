package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.X;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.client.MapView;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.MissionGateSummary;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.town.data.TownSummary;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * A panel for displaying the global map of the gate.
 */
public final class GateMapView extends MapView
    implements Tickable, DungeonCodes
{
    /**
     * A rotatable container for a set of wedges.
     */
    public static final class WheelContainer extends Row
    {
        /**
         * Creates a new wheel container.
         */
        public WheelContainer (ProjectXContext ctx)
        {
            super(ctx, 0);
        }
    }

    /**
     * Creates a gate map view.
     */
    public GateMapView (ProjectXContext ctx)
    {
        super(ctx, "ui/adventureboard/parts/map_global_v2.dat");

        // configure the gate summary
        _gateNameLabel = (Label)getComponent("gatename");

        // configure the scrollpane
        _scrollPane = (X)getComponent("scrollpane");
    }

    /**
     * Adds, and returns, a wheel container.
     */
    private WheelContainer addWheelContainer ()
    {
        WheelContainer row = new WheelContainer(_ctx);
        content.add(row);
        // Every row starts with this one child; setGate removes it from the first row only when a
        // starting town takes its place.
        row.add(new Spacer(_ctx, 42, 44));
        return row;
    }

    /**
     * Sets the gate associated with this view.
     */
    public final void setGate (GateSummary gate)
    {
        // remove all child components
        content.removeAll();
        // Cleared because wedgeAt returns _floorPanel past the last wheel, and a panel left from
        // an earlier gate must not be returned.
        _floorPanel = null;

        // stop if there's no gate
        _gate = gate;
        if (gate == null) {
            // Keeps _wedgeViews non-null and empty, so nothing indexes views that belong to a
            // previous gate.
            _wedgeViews = new WedgeView[0][];
            return;
        }

        // configure the name label
        if (_gateNameLabel != null) {
            _gateNameLabel.setText(_ctx.xlate("dungeon", gate.getName()));
        }

        // get the starting town summary
        ServerObject sobj = _ctx.getServerObject();
        TownSummary town = sobj.towns.f(
            gate.getStartTown());
        // Mission gates fall back to the player's home town when their start town is not among the
        // server's towns.
        if (town == null && gate instanceof MissionGateSummary) {
            town = _ctx.getUserObject().homeTown;
        }

        // add a container for the town and add the town panel to it
        Container center = addWheelContainer();
        if (town != null) {
            center.removeAll();
            center.add(new TownPanel(_ctx, town));
        }

        // add the wedges in each wheel
        GateSummary.Wheel[] wheels = gate.getWheels();
        _wedgeViews = new WedgeView[wheels.length][];
        for (int ii = 0; ii < wheels.length; ii++) {
            GateSummary.Wheel wheel = wheels[ii];

            // add the rows for this wheel
            for (int jj = wheel.getRowSpan(); jj > 0; jj--) {
                // One extra row per unit of row span for this wheel.
                addWheelContainer();
            }

            // get the container for the wheel
            Container wheelbox = getRowContainer(0);

            // add the wedges themselves
            GateSummary.Wedge[] wedges = wheel.getWedges();
            _wedgeViews[ii] = new WedgeView[wedges.length];
            for (int jj = 0; jj < wedges.length; jj++) {
                GateSummary.Wedge wedge = wedges[jj];
                // None wedges get no view, so their slot in _wedgeViews stays null.
                if (!(wedge instanceof GateSummary.None)) {
                    wheelbox.add(_wedgeViews[ii][jj] = new WedgeView(_ctx, ii, jj));
                }
            }

            // no spacers needed unless the wheel holds more than one component
            if (wheelbox.getComponentCount() <= 1) {
                // A wheel with a single wedge gets no spacers and is never rotated by
                // updateWedgeOrder.
                continue;
            }

            // determine how we'll indicate movement
            String suffix = (wheel instanceof GateSummary.Random)   ? "random" :
                            (wheel.getDirection() < 0)              ? "left" :
                                                                      "right" ;
            // All spacers of this wheel share this one instance, which reports a 1x1 minimum size.
            final com.garrotia.opengl.gui.background.ImageBackground spacerClosedIcon =
                new com.garrotia.opengl.gui.background.ImageBackground(0,
                _ctx.getImageCache().getImage(
                    "ui/adventureboard/images/mapicons/spacer_" + suffix + ".png")) {
                public final int getMinimumWidth () {
                    return 1;
                }
                public final int getMinimumHeight () {
                    return 1;
                }
            };

            // add the spacers between the wedges
            int cc = wheelbox.getComponentCount();
            // Walks down from the end so earlier insertions don't shift later ones; with wedges A
            // B C (cc 3) the row becomes S A S B S C S, putting wedges at odd indices as
            // updateWedgeOrder expects.
            for (int jj = cc; jj >= 0; jj--) {
                wheelbox.add(jj, new Spacer(_ctx, 17, 34) {
                    public final com.garrotia.opengl.gui.background.Background getBackground () {
                        return spacerClosedIcon;
                    }
                });
            }
        }

        // get the finish town summary
        town = sobj.towns.f(
            gate.getEndTown());
        // With no end town _floorPanel stays null, and wedgeAt then returns null past the last
        // wheel.
        if (town != null) {
            _floorPanel = new FloorPanel(_ctx, town);
            content.add(_floorPanel);
        }

        // update the order and scroll to the correct position
        updateWedgeOrder();

        // scroll to the appropriate position
        LevelPartyObject party = _ctx.getObjectDirector().getObject(
            LevelPartyObject.class);
        if (party != null && party.gateId == _gate.getGateId()) {
            // Captured now, so the scroll targets the party's floor as of this call, not as of
            // when the runnable runs.
            final int floor = party.floor;
            // Deferred because animateScrollToFloor reads child positions and assumes the view has
            // been laid out.
            _ctx.getApp().getRunQueue().b(new Runnable() {
                public void run () {
                    animateScrollToFloor(floor, true);
                }
            });
        } else {
            // A gate the party is not in is shown from the top.
            _scrollPane.getVerticalScrollBar().getModel().setValue(0);
        }
    }

    /**
     * Scrolls the view to the specified floor.
     */
    public final void scrollToFloor (int floor)
    {
        animateScrollToFloor(floor, false);
    }

    /**
     * Scrolls to the specified floor, assuming the component has been validated.
     *
     * @param full whether or not component is already fully visible
     */
    protected final void animateScrollToFloor (int floor, boolean full)
    {
        q comp = null;
        for (int ii = 0; ii <= floor; ii++) {
            // Each WheelContainer met extends the walk by one, so comp ends on the floor-th child
            // (from zero) that is not a WheelContainer.
            if ((comp = content.getComponent(ii)) instanceof WheelContainer) {
                floor++;
            }
        }

        // try to fit the next component in as well
        if (full && comp != null) {
            int idx = content.getComponentIndex(comp);
            // Steps back two children so the following one also fits; an index below 3 scrolls to
            // the top instead.
            if (idx < 3) {
                comp = null;
            } else {
                comp = content.getComponent(idx - 2);
            }
        }

        // scroll until bottom is in view
        final int startValue = _scrollPane.getVerticalScrollBar().getModel().getValue();
        // A null target scrolls to 0; e.g. content height 1000, comp at y 200 with height 80 gives
        // 1000 - 200 + 60 = 860.
        final int endValue = (comp == null) ? 0 :
            content.getHeight() - comp.getY() + 3 * comp.getHeight() / 4;
        // Already in place: no ticker is registered.
        if (startValue == endValue) {
            return;
        }
        // Time to cover the distance at a constant acceleration of 60000; a distance of 300 gives
        // sqrt(0.01) = 0.1.
        final float duration = (float)Math.sqrt(
            2f * Math.abs(startValue - endValue) / 60000f);

        _ctx.getRoot().addTickParticipant(new Tickable() {
            public void tick (float elapsed) {
                int value;
                // Snaps to the end and unregisters once time runs out or the view is hidden, so
                // the ticker never outlives the animation.
                if ((_total += elapsed) >= duration || !isShowing()) {
                    value = endValue;
                    _ctx.getRoot().removeTickParticipant(this);
                } else {
                    float pct = _total / duration;
                    // Ease-out curve 2p - p^2: half the time covers three quarters of the distance
                    // and motion slows to zero at the end.
                    value = (int)(startValue + (pct * 2f - pct * pct) * (endValue - startValue));
                }
                _scrollPane.getVerticalScrollBar().getModel().setValue(value);
            }
            private float _total;
        });
    }

    // from interface u
    public final void tick (float elapsed)
    {
        // update the wedges if showing
        if (isShowing()) {
            // Wheel positions depend on server time, so the order is rechecked every tick while
            // visible.
            updateWedgeOrder();
        }
    }

    @Override
    protected final String getTitle ()
    {
        return _ctx.xlate("dungeon", "m.gate_map_title");
    }

    @Override
    protected final void wasAdded ()
    {
        super.wasAdded();
        // Ticking is tied to being in the hierarchy and undone in wasRemoved; the immediate update
        // gives the right order before the first tick.
        _ctx.getRoot().addTickParticipant(this);
        updateWedgeOrder();
    }

    @Override
    protected final void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getRoot().removeTickParticipant(this);
    }

    /**
     * Updates the order of the wedges based on the setting of each wheel.
     */
    private void updateWedgeOrder ()
    {
        // stop if no gate
        if (_gate == null) {
            return;
        }

        // update the position of each wheel
        long now = _ctx.getServerTime();
        GateSummary.Wheel[] wheels = _gate.getWheels();
        for (int ii = 0; ii < wheels.length; ii++) {
            WedgeView[] wedges = _wedgeViews[ii];
            // Fewer than two wedges leaves nothing to rotate; setGate also adds no spacers then.
            if (wedges.length < 2) {
                continue;
            }

            // what wedge index should be at the top?
            GateSummary.Wheel wheel = wheels[ii];
            // Random wheels never rotate; even-sized wheels use the shifted index, odd-sized ones
            // the plain index.
            int zero = (wheel instanceof GateSummary.Random) ? 0 :
                ((wedges.length & 1) == 0 ?
                    wheel.getShiftedWedgeIndex(0f, now) : wheel.getWedgeIndex(0f, now));
            // Wedge zero lands in slot len - len/2 - 1; e.g. 5 wedges with zero 2 give offset 5,
            // and wedge 2 sits in slot 2.
            int offset = zero + (wedges.length / 2) + 1;

            // have the appropriate wedges swap places in the row
            Row row = null;
            int views = 0;
            for (WedgeView view : wedges) {
                if (view != null) {
                    row = (Row)view.getParent();
                    views++;
                }
            }
            if (views < 2) {
                continue;
            }
            List<q> children = row.getChildren();
            int slot = 0;
            for (int jj = 0; jj < wedges.length; jj++) {
                WedgeView wedge = wedges[(jj + offset) % wedges.length];
                if (wedge == null) {
                    continue;
                }

                // wedges sit at the odd indices, between the spacers
                int index = 1 + (slot++ << 1);
                // Wedges move as a rotation, so one already in its slot means the order is
                // unchanged since the last pass.
                if (children.get(index) == wedge) {
                    break;
                }
                // Replaces the child in place; the invalidate makes the row lay out again.
                children.set(index, wedge);
                wedge.invalidate();
            }
        }
    }

    /**
     * Returns the wedge view for the specified wheel based on its rotation and the current time.
     */
    protected final Node wedgeAt (
        int wheelIdx, float speed, long now)
    {
        // Past the last wheel the path leads to the final floor panel, which may be null.
        if (wheelIdx >= _wedgeViews.length) {
            return _floorPanel;
        }
        int wedgeIdx = _gate.getWheels()[wheelIdx].getWedgeIndex(speed, now);
        return _wedgeViews[wheelIdx][wedgeIdx];
    }

    /**
     * A panel containing the starting town.
     */
    public final class TownPanel extends TownNode
    {
        /**
         * Creates a new town panel.
         */
        public TownPanel (ProjectXContext ctx, TownSummary town)
        {
            super(ctx, town);
        }

        // documentation inherited
        public final void addIncomingPaths ()
        {
        }

        // documentation inherited
        public final void addOutgoingPaths ()
        {
            // draw the path to the wedge chosen on the first wheel
            LevelPartyObject party = _ctx.getObjectDirector().getObject(
                LevelPartyObject.class);
            if (party == null || party.gateId != _gate.getGateId()) {
                return;
            }
            // Only the party's chosen wedge on the first wheel is linked to the start town.
            addPath(_wedgeViews[0][party.wedgeIndices[0]], GATE_PATH);
        }

        @Override
        protected final boolean isOnPath ()
        {
            LevelPartyObject party = _ctx.getObjectDirector().getObject(
                LevelPartyObject.class);
            return party != null && party.gateId == _gate.getGateId();
        }
    }

    /**
     * A panel containing a town that indicates the final floor.
     */
    public final class FloorPanel extends TownNode
    {
        /**
         * Creates a new floor panel.
         */
        public FloorPanel (ProjectXContext ctx, TownSummary town)
        {
            super(ctx, town);
        }

        @Override
        protected final void wasAdded ()
        {
            super.wasAdded();

            // if we are current
            LevelPartyObject party = _ctx.getObjectDirector().getObject(
                LevelPartyObject.class);
            if (party != null && party.gateId == _gate.getGateId()) {
                int floor = party.floor;
                WedgeView[][] wedgeViews = _wedgeViews;
            }
        }
    }

    /**
     * A view of a chapter wedge.
     */
    public final class WedgeView extends Node
    {
        /**
         * Creates a wedge view at the specified wheel and wedge index.
         */
        public WedgeView (ProjectXContext ctx, int wheelIdx, int wedgeIdx)
        {
            super(ctx);
            _wheelIdx = wheelIdx;
            _wedgeIdx = wedgeIdx;
        }

        // documentation inherited
        public final void addIncomingPaths ()
        {
        }

        // documentation inherited
        public final void addOutgoingPaths ()
        {
            LevelPartyObject party = _ctx.getObjectDirector().getObject(
                LevelPartyObject.class);
            if (party == null || party.gateId != _gate.getGateId()) {
                return;
            }
            // Index of the following wheel.
            int wheelIdx = _wheelIdx + 1;
            // Links this wedge to the party's choice on the next wheel only when this wedge was
            // the party's choice on its own wheel.
            if (wheelIdx < party.wedgeIndices.length && wheelIdx < _wedgeViews.length &&
                    party.wedgeIndices[_wheelIdx] == _wedgeIdx) {
                // that's the next chapter chosen by the party
                addPath(_wedgeViews[wheelIdx][
                    party.wedgeIndices[wheelIdx]], GATE_PATH);
            }

            // only continue if the party is on this wedge and another wheel follows
            if (party.floor != _wheelIdx || party.wedgeIndices[_wheelIdx] != _wedgeIdx ||
                wheelIdx >= _gate.getWheels().length) {
                return;
            }

            // a random wheel may lead to any of its wedges
            GateSummary.Wheel wheel = _gate.getWheels()[wheelIdx];
            // The next wheel is random, so any of its wedges may follow.
            if (wheel instanceof GateSummary.Random) {
                for (WedgeView target : _wedgeViews[wheelIdx]) {
                    addPath(target, GATE_NEW_PATH_LIGHT);
                }
                return;
            }

            // otherwise, the wedge that the wheel currently leads to
            long now = _ctx.getServerTime();
            // The current wheel's speed at the party's wedge determines which wedge of the next
            // wheel is reached now.
            float wheelSpeed = _gate.getWheels()[_wheelIdx].getSpeed(
                party.getWedgeIndex(), now);
            // Null when that wedge is a None, which has no view.
            Node wedge = wedgeAt(wheelIdx, wheelSpeed, now);
            if (wedge != null) {
                addPath(wedge, GATE_NEW_PATH_LIGHT);
            }
        }

        // documentation inherited
        protected final String getName ()
        {
            return _gate.getWheels()[_wheelIdx].getWedges()[_wedgeIdx].getDisplayName(_ctx);
        }

        // documentation inherited
        protected final String getDescription ()
        {
            return _gate.getWheels()[_wheelIdx].getWedges()[_wedgeIdx].getDisplayDescription(_ctx);
        }

        // documentation inherited
        protected final String getIcon ()
        {
            GateSummary.Wedge wedge = _gate.getWheels()[_wheelIdx].getWedges()[_wedgeIdx];
            _ctx.getServerObject();
            return wedge.getIcon();
        }

        // documentation inherited
        protected final ColorizationConfig[] getColorizations ()
        {
            GateSummary.Wedge wedge = _gate.getWheels()[_wheelIdx].getWedges()[_wedgeIdx];
            _ctx.getServerObject();
            return wedge.getColorizations();
        }

        @Override
        protected final boolean isOnPath ()
        {
            LevelPartyObject party = _ctx.getObjectDirector().getObject(
                LevelPartyObject.class);
            return party != null && party.gateId == _gate.getGateId() &&
                _wheelIdx < party.wedgeIndices.length &&
                party.wedgeIndices[_wheelIdx] == _wedgeIdx;
        }

        @Override
        protected final boolean isCurrent ()
        {
            LevelPartyObject party = _ctx.getObjectDirector().getObject(
                LevelPartyObject.class);
            // The floor number counts wheels, so the party is on this wedge when its floor equals
            // this wheel index.
            return party != null && party.gateId == _gate.getGateId() &&
                party.floor == _wheelIdx && party.getWedgeIndex() == _wedgeIdx;
        }

        // documentation inherited
        protected final boolean matches (Whereabouts w)
        {
            if (!(w instanceof Whereabouts.Party)) {
                return false;
            }
            Whereabouts.Party wp = (Whereabouts.Party)w;
            // Whereabouts give depth, not wheel index, so the wheel index is converted through the
            // gate.
            return wp.gateId == _gate.getGateId() && wp.depth == _gate.getDepth(_wheelIdx) &&
                wp.wedgeIndex == _wedgeIdx;
        }

        /** The wheel index for this wedge. */
        private int _wheelIdx;

        /** The wedge index. */
        private int _wedgeIdx;
    }
    
    /** The gate name label. */
    private Label _gateNameLabel;

    /** The scroll pane containing the global map. */
    protected X _scrollPane;

    /** The gate summary. */
    protected GateSummary _gate;

    /** The icons for the wedges in each wheel. */
    protected WedgeView[][] _wedgeViews;

    /** The final floor. */
    private FloorPanel _floorPanel;
}
