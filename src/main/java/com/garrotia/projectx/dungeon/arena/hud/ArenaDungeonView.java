package com.garrotia.projectx.dungeon.arena.hud;

import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.dungeon.client.DungeonView;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Extends the default dungeon view with some tweaks for arena mode.
 */
public final class ArenaDungeonView extends DungeonView
{
    public ArenaDungeonView (ProjectXContext ctx, SceneView panel)
    {
        super(ctx, panel);
    }

    @Override // documentation inherited
    protected boolean showsDungeoneer (Dungeoneer dungeoneer)
    {
        // Arena mode never shows dungeoneers in this view, whichever one is passed.
        return false;
    }
}
