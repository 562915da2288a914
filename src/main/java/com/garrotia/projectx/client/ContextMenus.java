package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Window;
import com.garrotia.projectx.dungeon.client.PartyPopupMenu;
import com.garrotia.projectx.guild.client.GuildPopupMenu;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Creates the context menus of the social panel's headers over a window.
 */
public final class ContextMenus
{
    public static ContextMenus get (ProjectXContext ctx, Window parent)
    {
        return new ContextMenus(ctx, parent);
    }

    /**
     * Creates the guild options menu.
     */
    public GuildPopupMenu getGuildMenu ()
    {
        return new GuildPopupMenu(_ctx, _parent);
    }

    /**
     * Creates the party options menu.
     */
    public PartyPopupMenu getPartyMenu ()
    {
        return new PartyPopupMenu(_ctx, _parent);
    }

    protected ContextMenus (ProjectXContext ctx, Window parent)
    {
        _ctx = ctx;
        _parent = parent;
    }

    protected ProjectXContext _ctx;
    protected Window _parent;
}
