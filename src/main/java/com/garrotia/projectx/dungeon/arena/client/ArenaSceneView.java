/*
 * A dungeon scene view whose HUD is the arena HUD window.
 */
package com.garrotia.projectx.dungeon.arena.client;

import com.garrotia.projectx.client.HudWindow;
import com.garrotia.projectx.dungeon.client.DungeonSceneView;
import com.garrotia.projectx.util.ProjectXContext;

public class ArenaSceneView extends DungeonSceneView
{
    public ArenaSceneView (ProjectXContext ctx, ArenaSceneController ctrl)
    {
        super(ctx, ctrl);
    }

    @Override // from DungeonSceneView
    protected HudWindow createHudWindow ()
    {
        return new ArenaHudWindow(_ctx, this);
    }
}
