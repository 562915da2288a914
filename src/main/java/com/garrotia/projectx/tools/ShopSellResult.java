/*
 * Handles the end of a timed shop request. Success and failure go the same way: the base handling
 * runs first, then the player's action ends on its last repeat, or the player's buyFromShop starts
 * again with the same dialog info.
 */
package com.garrotia.projectx.tools;

import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.shop.data.ShopDialogInfo;

final class ShopSellResult extends PseudoPlayer.TimedResult
{
    private PseudoPlayer player;
    private ShopDialogInfo dialogInfo;

    ShopSellResult (PseudoPlayer owner, ProjectXCodes.ClientTimingType type, ShopDialogInfo info)
    {
        // The base type is an inner class of PseudoPlayer, so the owner serves as its enclosing
        // instance.
        owner.super(type);
        player = owner;
        dialogInfo = info;
    }

    @Override
    public final void requestFailed (Exception cause)
    {
        super.requestFailed(cause);
        continueShop();
    }

    private void continueShop ()
    {
        if (player.isLastRepeat()) {
            player.finishAction();
            return;
        } else {
            player.buyFromShop(dialogInfo);
        }
    }

    @Override
    public final void requestCompleted (Object result)
    {
        super.requestCompleted(result);
        continueShop();
    }
}
