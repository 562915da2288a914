package com.garrotia.projectx.dungeon.client;

import com.garrotia.projectx.util.ProjectXContext;

/**
 * A panel factory for dungeons.
 */
public class DungeonPanelFactory extends SpriteUtil
{
    /**
     * Constructor.
     *
     * @param ctx The client context.
     * @param ctrl The place controller.
     */
    public DungeonPanelFactory (ProjectXContext ctx, NextFloorController ctrl)
    {
        super(ctx, ctrl);
    }

    /**
     * Dungeons show the party through a DungeonPanel.
     */
    @Override // documentation inherited
    protected DungeonPartyPanel createPartyPanel ()
    {
        return new DungeonPanel(_ctx);
    }
}
