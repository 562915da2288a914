package com.garrotia.projectx.pvp.data;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.pvp.client2.PvpDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Describes the PVP dialog, for signing up for games and viewing the leaderboards.
 */
public class PvpDialogInfo extends DialogInfo
{
    /** The kind of game to sign up for when the dialog opens, or null for none. */
    public PvpKey pvpKey;

    /**
     * The method is final, so every subclass opens the same PvpDialog, which is handed this info
     * and its pvpKey.
     */
    @Override // from DialogInfo
    public final DialogView createDialog (ProjectXContext ctx, SceneView view)
    {
        return new PvpDialog(ctx, view, this);
    }
}
