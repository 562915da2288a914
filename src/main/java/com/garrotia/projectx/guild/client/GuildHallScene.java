/*
 * Scene view for guild halls. It supplies a guild minimap and a HUD controller whose HUD and map
 * component are both built as GuildHud. The place name comes from the zone summary when one
 * exists, and the scene is always treated as an interior.
 */
package com.garrotia.projectx.guild.client;

import com.garrotia.projectx.client.GameView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.hud.HudPanel;
import com.garrotia.projectx.client.Minimap;
import com.garrotia.projectx.map.client.VisibilityMapComponent;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.a.k;
import com.garrotia.tudey.util.TudeyContext;
import com.garrotia.whirled.zone.data.ZoneSummary;

/**
 * Scene view for guild halls.
 */
public final class GuildHallScene extends SceneView
{

    /**
     * Initializes the guild scene view.
     */
    public GuildHallScene (ProjectXContext ctx, GuildHallController view)
    {
        super(ctx, view);
    }

    @Override
    public Minimap createMinimap ()
    {
        return new GuildMinimap(_ctx, this, null);
    }

    @Override
    protected GameView createHudController ()
    {
        return new GameView(_ctx, this)
        {
            @Override
            public HudPanel createHud (TudeyContext ctx, k view)
            {
                return new GuildHud((ProjectXContext)ctx, (SceneView)view);
            }
            
            @Override
            public VisibilityMapComponent createMapComponent (TudeyContext ctx, k view)
            {
                // Delegates to createHud, so the map component is a second, separate GuildHud
                // instance rather than the HUD itself.
                return createHud(ctx, view);
            }
        };
    }
    
    // documentation inherited
    @Override
    public String getPlaceName ()
    {
        ZoneSummary summary = _ctx.getZoneDirector().getZoneSummary();
        // With no zone summary the superclass name is used; otherwise the summary's name is
        // translated from the "projectx" bundle.
        return (summary == null) ?
            super.getPlaceName() : _ctx.xlate("projectx", summary.name.toString());
    }

    // documentation inherited
    @Override
    public boolean isInterior ()
    {
        // Every guild hall is reported as an interior, whatever the zone.
        return true;
    }
}
