package com.garrotia.projectx.guild.data;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.PortraitDialogInfo;
import com.garrotia.projectx.guild.client.ExpansionsPanel;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Set;

/**
 * Holds the state the expansion dialog needs: the guild, its current expansions, its default flag
 * and the prorate factor.
 */
public class ExpansionDialogInfo extends PortraitDialogInfo
{
    /** The guild's id. */
    public int guildId;

    /** The current expansions. */
    public Set<HallExpansion> current;

    /** Whether the hall is in default. */
    public boolean inDefault;

    /** The prorate factor. */
    public float prorate;

    @Override // documentation inherited
    public final DialogView createDialog (ProjectXContext ctx, SceneView scene)
    {
        // The dialog reads its fields from this info, so they must be filled in before this is
        // called.
        return new ExpansionsPanel(ctx, scene, this);
    }
}
