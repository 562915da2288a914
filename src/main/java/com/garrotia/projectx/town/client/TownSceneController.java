/*
 * Handles town actions: "board" and "pvp" each put new dialog info into the player object's
 * sceneDialog and call updateDialog, and any other action goes to the base controller. It also
 * creates the town view and keeps it in _tsview.
 */
package com.garrotia.projectx.town.client;

import com.garrotia.crowd.client.PlaceView;
import com.garrotia.crowd.util.CrowdContext;
import com.garrotia.projectx.board.data.BoardDialogInfo;
import com.garrotia.projectx.client.ProjectXSceneController;
import com.garrotia.projectx.pvp.data.PvpDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Handles modes specific to this scene when actions are triggered.
 */
public class TownSceneController extends ProjectXSceneController
{
    // documentation inherited
    public boolean handleAction (Object source, String action, Object arg)
    {
        // For "board", arg must be a String for the BoardDialogInfo, and returning true marks the
        // action as handled.
        if ("board".equals(action)) {
            _xctx.getPlayerObject().sceneDialog = new BoardDialogInfo((String)arg);
            updateDialog();
            return true;

        } else if ("pvp".equals(action)) {
            _xctx.getPlayerObject().sceneDialog = new PvpDialogInfo();
            updateDialog();
            return true;
        }

        return super.handleAction(source, action, arg);
    }

    // documentation inherited
    protected PlaceView createPlaceView (CrowdContext ctx)
    {
        return _tsview = new TownSceneView((ProjectXContext)ctx, this);
    }
}
