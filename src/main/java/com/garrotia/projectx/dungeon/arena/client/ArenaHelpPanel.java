package com.garrotia.projectx.dungeon.arena.client;

import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.dungeon.client.DungeonHelpPanel;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A client-side panel to display help about the game.
 */
public class ArenaHelpPanel extends DungeonHelpPanel
{
    /**
     * Instantiates a new panel.
     */
    public ArenaHelpPanel (ProjectXContext ctx, ProjectXSceneView view)
    {
        super(ctx, view);
    }

    /**
     * In the arena, death always shows the respawn message. Returning true reports that text was
     * set.
     */
    @Override // documentation inherited
    protected boolean setDeadText (Dungeoneer dungeoneer)
    {
        setText("m.respawn");
        return true;
    }
}
