package com.garrotia.projectx.dungeon.arena.client;

import com.garrotia.opengl.gui.ay;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * The panel that's shown when spectating a game.
 */
public final class SpectatorPanel extends ay
{
    /**
     * Creates a new spectator panel.
     */
    public SpectatorPanel (ProjectXContext ctx)
    {
        super(ctx, "ui/pvp/hud/spectate/interface_top.dat");

        // Translated once here and reused whenever no player is being watched.
        noWatchText = ctx.xlate("pvp", "m.watch_noone");

        // listen for the watch buttons
        addListener$77688d7e("watch_prev", com.garrotia.opengl.gui.util.ControllerUtil.DISPATCHER);
        addListener$77688d7e("watch_next", com.garrotia.opengl.gui.util.ControllerUtil.DISPATCHER);
    }

    /**
     * Sets the name of the player being watched.
     */
    public void setWatchedName (Name name)
    {
        // A null name shows the "watching no one" text; other names are shown in upper case.
        setText("player_name", (name == null) ? noWatchText : name.toString().toUpperCase());
    }

    /** The text of no player being observed. */
    private String noWatchText;
}
