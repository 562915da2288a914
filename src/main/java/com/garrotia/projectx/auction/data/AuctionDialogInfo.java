/*
 * Describes the auction dialog: it builds an AuctionDialog bound to the given context and scene
 * view, and reports that dialog as neither persistent nor modal.
 */
package com.garrotia.projectx.auction.data;

import com.garrotia.projectx.auction.client.AuctionDialog;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays the auction listing dialog.
 */
public class AuctionDialogInfo extends DialogInfo
{
    @Override
    public final DialogView createDialog (ProjectXContext ctx, SceneView sview) {
        // Passes this info object into the new dialog along with the context and scene view.
        return new AuctionDialog(ctx, sview, this);
    }

    @Override
    public final boolean isPersistent () {
        return false;
    }

    @Override
    public final boolean isModal () {
        return false;
    }
}
