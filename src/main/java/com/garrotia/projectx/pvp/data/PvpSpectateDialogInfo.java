/*
 * Describes the PvP spectator dialog: createDialog builds a PvpSpectatePanel from the context,
 * scene view and this info, and the dialog reports itself as non-modal yet blocking.
 */
package com.garrotia.projectx.pvp.data;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.pvp.client2.PvpSpectatePanel;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Describes the PVP spectator dialog.
 */
public class PvpSpectateDialogInfo extends DialogInfo
{
    @Override // from DialogInfo
    public final DialogView createDialog (ProjectXContext ctx, SceneView view)
    {
        // Each call builds a new panel.
        return new PvpSpectatePanel(ctx, view, this);
    }

    @Override // from DialogInfo
    public final boolean isModal ()
    {
        return false;
    }

    @Override // from DialogInfo
    public final boolean isBlocking ()
    {
        return true;
    }
}
