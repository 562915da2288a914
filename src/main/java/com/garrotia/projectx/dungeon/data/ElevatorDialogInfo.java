/*
 * Builds the client-side elevator dialog for this info object, handing over the context and scene
 * view.
 */
package com.garrotia.projectx.dungeon.data;

import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.dungeon.client.ElevatorDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * An elevator dialog.
 */
public class ElevatorDialogInfo extends DialogInfo
{
    // documentation inherited
    @Override
    public SceneDialog createDialog (ProjectXContext ctx, ProjectXSceneView view)
    {
        // A new dialog is built on each call, with this info passed in for it to read.
        return new ElevatorDialog(ctx, view, this);
    }
}
