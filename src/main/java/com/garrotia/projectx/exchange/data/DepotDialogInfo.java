package com.garrotia.projectx.exchange.data;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.exchange.client.SupplyDepotDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays the supply depot dialog. The argument names what the depot opens on: a tab
 * ("purchase"), an item group or a good's id (see {@link SupplyDepotDialog}).
 */
public class DepotDialogInfo extends DialogInfo
{
    /** What the depot opens on, or null for its default tab. */
    public String argument;

    /**
     * Opens the depot on the given argument by making it the player's scene dialog.
     */
    public static void open (ProjectXContext ctx, String argument)
    {
        DepotDialogInfo info = new DepotDialogInfo();
        info.argument = argument;
        // Nothing is built here; the dialog is shown through the player's scene dialog and made by
        // createDialog below.
        ctx.getPlayerObject().setSceneDialog(info);
    }

    /**
     * Same as {@link #open}.
     */
    public static void show (ProjectXContext ctx, String argument)
    {
        // Each alias delegates to open, so all four entry points behave the same.
        open(ctx, argument);
    }

    /**
     * Same as {@link #open}.
     */
    public static void showDialog (ProjectXContext ctx, String argument)
    {
        open(ctx, argument);
    }

    /**
     * Same as {@link #open}: opens the depot on the good or tab named by the info id.
     */
    public static void openDepot (ProjectXContext ctx, String infoId)
    {
        open(ctx, infoId);
    }

    @Override
    public DialogView createDialog (ProjectXContext ctx, SceneView view)
    {
        // The dialog receives this info, and with it the argument.
        return new SupplyDepotDialog(ctx, view, this);
    }
}
