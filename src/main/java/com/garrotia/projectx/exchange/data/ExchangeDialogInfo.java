package com.garrotia.projectx.exchange.data;

import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.exchange.client.ExchangeDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays the exchange dialog.
 */
public class ExchangeDialogInfo extends DialogInfo
{
    /**
     * Opens the exchange dialog over the given view (null where there is none).
     */
    public static void openDialog (ProjectXContext ctx, ProjectXSceneView view)
    {
        // Unlike the depot, this adds the window to the root directly instead of going through the
        // player's scene dialog.
        ctx.getRoot().addWindow(new ExchangeDialogInfo().createDialog(ctx, view));
    }

    @Override
    public SceneDialog createDialog (ProjectXContext ctx, ProjectXSceneView view)
    {
        return new ExchangeDialog(ctx, view, this);
    }
}
