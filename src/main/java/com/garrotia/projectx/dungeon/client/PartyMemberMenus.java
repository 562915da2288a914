package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.aE;
import com.garrotia.projectx.client.OccupantPopupMenu;
import com.garrotia.projectx.client.ui.ActionPanel;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Creates the menus of the members of the player's party shown in the head-up display.
 */
public class PartyMemberMenus
{
    public PartyMemberMenus (ProjectXContext ctx, Window host)
    {
        _ctx = ctx;
        _host = host;
    }

    /**
     * Creates the menu of commands for a party member (see {@link OccupantPopupMenu#create}).
     */
    public ActionPanel createMenu (PartyMember member)
    {
        return OccupantPopupMenu.create(_ctx, (aE)_host, member.name, true, null);
    }

    protected ProjectXContext _ctx;

    /** The window over which the menus open. */
    protected Window _host;
}
