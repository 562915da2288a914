/*
 * Adapts the dungeon scene view for arena mode by overriding the showsDungeoneer hook to answer
 * false for every dungeoneer, whatever its state; construction only forwards the context and
 * controller to the base view.
 */
package com.garrotia.projectx.dungeon.arena.client;

import com.garrotia.projectx.dungeon.client.DungeonSceneController;
import com.garrotia.projectx.dungeon.client.DungeonSceneView;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Extends the default dungeon view with some tweaks for arena mode.
 */
public final class ArenaDungeonView extends DungeonSceneView
{
    public ArenaDungeonView (ProjectXContext ctx, DungeonSceneController panel)
    {
        super(ctx, panel);
    }

    protected boolean showsDungeoneer (Dungeoneer dungeoneer)
    {
        return false;
    }
}
