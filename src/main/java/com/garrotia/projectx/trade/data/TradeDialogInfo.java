/*
 * Dialog data for a two-player trade. It carries both traders' names and the oid of the shared
 * trade object, and builds the client trade dialog from itself. The dialog blocks the player's
 * movement but is not modal.
 */
package com.garrotia.projectx.trade.data;

import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.trade.client.TradeDialog;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * Contains trade information.
 */
public class TradeDialogInfo extends DialogInfo
{
    /** The names of the two players trading. */
    public Name[] names;

    /** The trade object oid. */
    public int tradeOid;

    @Override
    public SceneDialog createDialog (ProjectXContext ctx, ProjectXSceneView view)
    {
        return new TradeDialog(ctx, view, this);
    }

    @Override
    public boolean blocksMovement ()
    {
        return true;
    }

    @Override
    public boolean isModal ()
    {
        return false;
    }
}
