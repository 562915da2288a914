package com.garrotia.projectx.dungeon.client;

import com.garrotia.projectx.util.ProjectXContext;

/**
 * Shows the party during a dungeon.
 */
public class DungeonPanel extends DungeonPartyPanel
{
    /**
     * Creates a new panel.
     */
    public DungeonPanel (ProjectXContext ctx)
    {
        // Only passes the context on to DungeonPartyPanel.
        super(ctx);
    }
}
