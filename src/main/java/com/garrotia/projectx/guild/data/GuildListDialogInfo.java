/*
 * Describes the guild selection dialog: non-modal and persistent, and built as a GuildSelectDialog
 * that is handed this info object.
 */
package com.garrotia.projectx.guild.data;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.guild.client.GuildSelectDialog;
import com.garrotia.projectx.util.ProjectXContext;

public class GuildListDialogInfo extends DialogInfo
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
        // With no fields, every instance builds the same kind of dialog.
        return new GuildSelectDialog(ctx, scene, this);
    }
}
