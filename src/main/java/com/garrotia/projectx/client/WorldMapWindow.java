package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.dungeon.client.GateMapPanel;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays the global world map.
 */
public class WorldMapWindow extends UserInterfaceWindow
    implements ActionListener
{
    public WorldMapWindow (ProjectXContext ctx)
    {
        super(ctx, false, "ui/map/interface.dat");

        // keep track of things
        _ctx = ctx;

        // create the map panel
        Component omap = getComponent("map");
        // Only support-plus players get the world map; everyone else gets a single gate map, which
        // is preset to the party's gate when the player is in one.
        if (ctx.getPlayerObject().tokens.isSupportPlus()) {
            _map = new WorldMapPanel(ctx);
        } else {
            _map = new GateMapPanel(ctx);
            LevelPartyObject partyobj = ctx.getPartyDirector().getDObject(
                LevelPartyObject.class);
            if (partyobj != null) {
                ((GateMapPanel)_map).setGate(
                    _ctx.getServerObject().gates.get(partyobj.gateId));
            }
        }
        // The placeholder named "map" is swapped for the chosen panel before packing, so the size
        // matches the real map.
        omap.getParent().replace(omap, _map);

        // close if the user clicks the handle
        _dismiss = (Button)getComponent("handle");
        _dismiss.addListener(this);

        // add ourselves to the windows
        ctx.getRoot().addWindow(this, true);

        // center this on the screen
        pack();
        center();
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _dismiss) {
            dismiss();
        }
    }

    /** The context for this window. */
    protected ProjectXContext _ctx;

    /** Our main map panel. */
    protected BaseMapPanel _map;

    /** Used to dismiss the window. */
    protected Button _dismiss;
}
