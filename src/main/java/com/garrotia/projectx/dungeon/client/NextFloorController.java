/*
 * Place view for the next dungeon floor. It hands the base view a dungeon panel factory, whose
 * party panel is a DungeonPanel, and a report header. The header's title is built from the gate
 * name, zone name and party depth, then swapped into the report interface.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.aE;
import com.garrotia.opengl.gui.ay;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.ReportView;
import com.garrotia.projectx.dungeon.data.DungeonPartyObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.N;

/**
 * The place view for the next dungeon floor. Supplies the dungeon panel factory and a report
 * header showing the gate, zone and depth.
 */
public class NextFloorController  extends DungeonPlaceView
{
    /**
     * Constructor.
     *
     * @param ctx The client context.
     */
    public NextFloorController (ProjectXContext ctx, NextFloorFactory nextFloorFactory)
    {
        super(ctx, nextFloorFactory);
    }

    @Override // documentation inherited
    protected ClientController createPanelFactory ()
    {
        // Passes this view as the factory's controller.
        return new DungeonPanelFactory(_ctx, this);
    }

    @Override // documentation inherited
    protected aE createHeaderView ()
    {
        return new ReportView(_ctx, this){
            @Override // documentation inherited
            protected void createTitle ()
            {
                DungeonPartyObject party;
                String depth;
                // With no dungeon party object the depth text is left blank rather than failing.
                // Otherwise the depth is composed into the m.depth message and translated through
                // the dungeon bundle.
                depth = ((party = _ctx.getPartyDirector().getPartyObject(DungeonPartyObject.class)) == null) ?
                    "" : _ctx.xlate("dungeon", N.tcompose("m.depth", party.depth));
                ay reportTitle = new ay(_ctx, "ui/report/parts/title_nextfloor.dat",
                        "Gate Name",        _dstate.getGateName(),
                        "Zone Name",        _dstate.getZoneName(),
                        "Depth Counter",    depth);
                _interface.replace("nextFloor", reportTitle);

                // Handles to the gate and zone labels are kept from the new title after the
                // replacement.
                _gateLabel = (Label)reportTitle.getComponent("gate");
                _zoneLabel = (Label)reportTitle.getComponent("zonename");
            }
        };
    }

}
