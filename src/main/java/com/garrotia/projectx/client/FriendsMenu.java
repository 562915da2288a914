package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Window;
import com.garrotia.projectx.social.client.FriendsPopupMenu;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Holds the friends options menu created over a window.
 */
public final class FriendsMenu
{
    public static FriendsMenu create (ProjectXContext ctx, Window parent)
    {
        return new FriendsMenu(new FriendsPopupMenu(ctx, parent));
    }

    /**
     * Returns the menu, to pop up.
     */
    public FriendsPopupMenu getPopup ()
    {
        return _popup;
    }

    protected FriendsMenu (FriendsPopupMenu popup)
    {
        _popup = popup;
    }

    protected FriendsPopupMenu _popup;
}
