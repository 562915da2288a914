/*
 * Window that shows a GateMapPanel in place of the "map" component of its interface config. The
 * map is set to the gate of the user's current level party, and without such a party it gets no
 * gate. Constructing the window registers it with the root, and each layout packs and recenters
 * it.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.aC;
import com.garrotia.opengl.gui.q;
import com.garrotia.projectx.dungeon.client.GateMapPanel;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays the world map of the level we're currently on.
 */
public final class MapPanel extends aC
{
    /**
     * Creates a new map panel.
     */
    public MapPanel (ProjectXContext ctx)
    {
        super(ctx, false, "ui/map/interface.dat");
        _ctx = ctx;

        // Map view
        mapView = new GateMapPanel(ctx);
        LevelPartyObject dobj =
            ctx.getPartyDirector().getPartyObjectOfType(LevelPartyObject.class);
        if (dobj != null) {
            mapView.setGate(_ctx.getGameData().gates.get(dobj.gateId));
        }
        q mapArea = getComponent("map");
        Container parent = mapArea.getParent();
        parent.replace(mapArea, mapView);

        // Close handler
        _interface.addListener$77688d7e("handle", dismissListener());

        ctx.getRoot().addWindow(this, true);
    }

    // documentation inherited
    @Override
    protected final void layoutWindow (int width, int height)
    {
        super.layoutWindow(width, height);
        // Packing before centering means the window is centered using its newly computed size on
        // every layout.
        pack(); center();
    }

    private ProjectXContext _ctx;
    private GateMapPanel mapView;
}
