/*
 * Describes the guild console dialog: non-modal and persistent, and built as a GuildConsoleWindow
 * that receives this info object.
 */
package com.garrotia.projectx.guild.data;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.guild.client.GuildConsoleWindow;
import com.garrotia.projectx.util.ProjectXContext;

public class ConsoleDialogInfo extends DialogInfo
{
    @Override // from DialogInfo
    public final boolean isModal ()
    {
        return false;
    }

    @Override // from DialogInfo
    public final boolean isPersistent ()
    {
        return true;
    }

    @Override // from DialogInfo
    public final DialogView createDialog (ProjectXContext ctx, SceneView scene)
    {
        // The window gets this object itself; the class carries no fields of its own.
        return new GuildConsoleWindow(ctx, scene, this);
    }
}
