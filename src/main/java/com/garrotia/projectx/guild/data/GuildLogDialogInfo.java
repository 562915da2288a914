package com.garrotia.projectx.guild.data;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.guild.client.GuildLogDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Dialog info for one guild's log.
 */
public class GuildLogDialogInfo extends DialogInfo
{
    /**
     * Constructs the dialog info.
     */
    public GuildLogDialogInfo (int guildId)
    {
        _guildId = guildId;
    }

    @Override // from DialogInfo
    public final boolean isModal ()
    {
        // Non-modal and persistent, so the log can stay open while the player plays.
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
        // The guild id decides whose log entries the dialog requests.
        return new GuildLogDialog(ctx, scene, this, _guildId);
    }

    /** The id of the guild whose log to display. */
    protected int _guildId;
}
