package com.garrotia.projectx.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.samskivert.util.IntMap;
import com.samskivert.util.IntMaps;
import com.samskivert.util.QuickSort;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ScrollPane;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.client.GateMapPanel;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.town.data.TownSummary;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;
import java.util.Set;

/**
 * Displays the global world map for the ProjectX game.
 */
public class WorldMapPanel extends BaseMapPanel
    implements SetListener, ProjectXCodes
{
    public WorldMapPanel (ProjectXContext ctx)
    {
        super(ctx, "ui/adventureboard/parts/map_global.dat");

        // get a handle on the scrollpane
        _scrollpane = (ScrollPane)getComponent("scrollpane");

        // replace the gate map placeholder with a real gate map panel
        Component ocomp = getComponent("gatemap");
        // The placeholder is replaced by the gate map, which starts hidden until a gate is
        // selected.
        ocomp.getParent().replace(ocomp, _gatemap = new GateMapPanel(ctx, this));
        _gatemap.setVisible(false);
    }

    /**
     * Sets the currently selected gate.
     */
    public void setSelectedGate (GateSummary gate)
    {
        // update the gate map panel and show/hide the appropriate
        // views
        _gatemap.setGate(gate);
        // Only one view is visible at a time: a null gate shows the world scroll pane, and a gate
        // shows its gate map.
        _scrollpane.setVisible(gate == null);
        _gatemap.setVisible(gate != null);
    }

    /**
     * Returns a reference to the selected gate, if any.
     */
    public GateSummary getSelectedGate ()
    {
        return _gatemap.getGate();
    }

    /**
     * Returns a reference to the gate map panel in use.
     */
    public GateMapPanel getGateMap ()
    {
        return _gatemap;
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent event)
    {
        maybeUpdate(event);
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent event)
    {
        maybeUpdate(event);
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent event)
    {
        maybeUpdate(event);
    }

    // documentation inherited
    protected String getTitle ()
    {
        return _ctx.xlate("projectx", "m.world_map_title");
    }

    // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // update our things and listen to the server object
        update();
        ServerObject serverobj = _ctx.getServerObject();
        // The server object is listened to only while the panel is added, and the listener is
        // removed in wasRemoved().
        serverobj.addListener(this);

        // select the gate that corresponds to our current location, if any
        LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(
            LevelPartyObject.class);
        if (partyobj != null) {
            // If the party's gate is not in the gates set, null is passed and the world view stays
            // shown.
            setSelectedGate(serverobj.gates.get(partyobj.gateId));
        }
    }

    // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getServerObject().removeListener(this);
    }

    /**
     * Updates the map if the supplied event represents a change to the gates
     * or towns listing.
     */
    protected void maybeUpdate (NamedEvent event)
    {
        String name = event.getName();
        // Only changes to the towns or gates sets rebuild the map; other set events are ignored.
        if (name.equals("towns") ||
                name.equals("gates")) {
            update();
        }
    }

    /**
     * Updates the map based on the current gates and towns.
     */
    protected void update ()
    {
        ServerObject serverobj = _ctx.getServerObject();

        // create town panels for all towns
        IntMap<WorldTownPanel> tpanels = IntMaps.newHashIntMap();
        for (TownSummary town : serverobj.towns) {
            WorldTownPanel panel = new WorldTownPanel(_ctx, town);
            tpanels.put(town.getTownId(), panel);
        }

        // create gate panels
        List<GatePanel> unsourced = Lists.newArrayList();
        // The tree set starts with all towns sorted by name; any town a gate leads into is removed
        // below, so only root towns form the first row.
        Set<WorldTownPanel> towns = Sets.newTreeSet(tpanels.values());
        for (GateSummary gate : serverobj.gates) {
            // Gates the player cannot see are skipped entirely, so they neither appear nor link a
            // town as a child.
            if (!gate.canSee(_ctx.getPlayerObject())) {
                continue;
            }
            // add the gate to its source panel, if any, or to the unsourced
            // list
            GatePanel panel = new GatePanel(_ctx, gate);
            WorldTownPanel source = tpanels.get(gate.getSourceId());
            if (source == null) {
                unsourced.add(panel);
            } else {
                source.children.add(panel);
            }
            // wire the panel to its destination, if any
            WorldTownPanel dest = tpanels.get(gate.getDestId());
            if (dest != null) {
                panel.child = dest;
                // Towns reached through a gate are placed in the row after that gate instead of in
                // the top row.
                towns.remove(dest);
            }
        }

        // populate the starting town row
        _rows.removeAll();
        // Rows alternate between towns and the gates leaving them, moving outward one level at a
        // time. Towns come back through gate.child, so a cycle that includes a root town could
        // loop for as long as gates remain.
        while (!towns.isEmpty()) {
            Container row = addRow(8);
            List<GatePanel> gates = Lists.newArrayList();
            for (WorldTownPanel town : towns) {
                row.add(town);
                gates.addAll(town.children);
            }
            // Towns are cleared after being placed so that only children added by the gate loop
            // carry into the next pass.
            towns.clear();

            // if there are no gates, bail
            if (gates.isEmpty()) {
                break;
            }
            // sort and add gate rows while there still gates remaining
            row = addRow(8);
            QuickSort.sort(gates);
            for (int ii = 0, nn = gates.size(); ii < nn; ii++) {
                // Gate rows hold at most six panels before a new row is started; for example, 14
                // gates fill rows of 6, 6 and 2.
                if (row.getComponentCount() >= 6) {
                    row = addRow(8);
                }
                GatePanel gate = gates.get(ii);
                row.add(gate);
                if (gate.child != null) {
                    towns.add(gate.child);
                }
            }

            // keep at it until all towns have been included
        }

        // finally, add any stray gates
        QuickSort.sort(unsourced);
        Container row = null;
        for (int ii = 0, nn = unsourced.size(); ii < nn; ii++) {
            // Gates whose source is not a known town go into rows of up to six at the bottom, and
            // no row is created when there are none.
            if (row == null || row.getComponentCount() >= 6) {
                row = addRow(8);
            }
            row.add(unsourced.get(ii));
        }
    }

    /**
     * A panel indicating a single town.
     */
    protected class WorldTownPanel extends BaseMapPanel.TownPanel
        implements Comparable<WorldTownPanel>
    {
        /** The gates linking us to other panels. */
        public List<GatePanel> children = Lists.newArrayList();

        public WorldTownPanel (ProjectXContext ctx, TownSummary summary)
        {
            super(ctx, summary);
        }

        @Override // documentation inherited
        public int compareTo (WorldTownPanel opanel)
        {
            // Towns are ordered by name, so two towns with the same name count as equal in the
            // tree set and only one of them is kept.
            return _summary.name.compareTo(opanel._summary.name);
        }

        @Override // documentation inherited
        public void drawCurrentConnections (Color4f color)
        {
            for (int ii = 0, nn = children.size(); ii < nn; ii++) {
                drawConnection(children.get(ii), color);
            }
        }
    }

    /**
     * A panel indicating a single gate.
     */
    protected class GatePanel extends BaseMapPanel.PlacePanel
        implements Comparable<GatePanel>, DungeonCodes
    {
        /** The town panel to which we lead, if any. */
        protected WorldTownPanel child;

        public GatePanel (ProjectXContext ctx, GateSummary summary)
        {
            super(ctx);
            _summary = summary;
        }

        @Override // documentation inherited
        public int compareTo (GatePanel opanel)
        {
            // Gates are ordered by priority first and then by name.
            return ComparisonChain.start()
                .compare(_summary.getPriority(), opanel._summary.getPriority())
                .compare(_summary.getName(), opanel._summary.getName())
                .result();
        }

        @Override // documentation inherited
        public void drawCurrentConnections (Color4f color)
        {
            if (child != null) {
                drawConnection(child, color);
            }
        }

        @Override // documentation inherited
        protected String getName ()
        {
            return _ctx.xlate("dungeon", _summary.getName());
        }

        @Override // documentation inherited
        protected String getDescription ()
        {
            return _ctx.xlate("dungeon", _summary.getDescription());
        }

        @Override // documentation inherited
        protected String getIconPath ()
        {
            return _summary.getIconPath();
        }

        @Override // documentation inherited
        protected ColorizationConfig[] getColorizations ()
        {
            return _summary.getColorizations();
        }

        @Override // documentation inherited
        protected boolean isHere ()
        {
            LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(
                LevelPartyObject.class);
            // A gate counts as "here" only while the player is in a level party at that gate.
            return partyobj != null &&
                partyobj.gateId == _summary.getGateId();
        }

        @Override // documentation inherited
        protected boolean isHere (Whereabouts whereabouts)
        {
            return whereabouts instanceof Whereabouts.Party &&
                ((Whereabouts.Party)whereabouts).gateId == _summary.getGateId();
        }

        @Override // documentation inherited
        protected boolean isLocked ()
        {
            return !_summary.canAccess(_ctx.getPlayerObject());
        }

        @Override // documentation inherited
        protected boolean isClickable ()
        {
            // A gate that the player cannot access cannot be clicked.
            return !isLocked();
        }

        @Override // documentation inherited
        protected void wasClicked ()
        {
            setSelectedGate(_summary);
        }

        /** Contains information about the gate. */
        protected GateSummary _summary;
    }

    /** The scrollpane that contains the locations. */
    protected ScrollPane _scrollpane;

    /** Contains a map of the gates in a single dungeon. */
    protected GateMapPanel _gatemap;
}
