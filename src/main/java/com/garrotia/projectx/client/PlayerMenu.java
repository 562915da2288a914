package com.garrotia.projectx.client;

import javax.annotation.Nullable;

import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.aE;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * Creates the popup menu of commands for another player.
 */
public final class PlayerMenu
{
    /**
     * Creates the menu for the named player over the given window (see
     * {@link OccupantPopupMenu#create}).
     */
    public static OccupantPopupMenu create (ProjectXContext ctx, Window host, Name target,
        boolean mutable, @Nullable Whereabouts whereabouts)
    {
        return OccupantPopupMenu.create(ctx, (aE)host, target, mutable, whereabouts);
    }
}
