/*
 * Describes a non-modal, persistent energy well dialog for one guild. The guild id is fixed at
 * construction and handed to the EnergyWellDialog when it is built.
 */
package com.garrotia.projectx.guild.data;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.guild.client.EnergyWellDialog;
import com.garrotia.projectx.util.ProjectXContext;

public class EnergyWellDialogInfo extends DialogInfo
{
    /**
     * Constructs the dialog info.
     */
    public EnergyWellDialogInfo (int guildId)
    {
        _guildId = guildId;
    }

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
        // The dialog receives both this info and the stored guild id, as separate arguments.
        return new EnergyWellDialog(ctx, scene, this, _guildId);
    }

    /** The id of the guild. */
    protected int _guildId;
}
