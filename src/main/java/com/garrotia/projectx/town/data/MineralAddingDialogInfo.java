package com.garrotia.projectx.town.data;

import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.town.client.MineralAddingDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * An {@link DialogInfo} subclass for initiating a mineral adding dialog.
 */
public class MineralAddingDialogInfo extends DialogInfo
{
    /** The service for adding minerals. */
    public MineralAddingMarshaller mineralAddingService;

    /** The target gate's id. */
    public int gateId;

    @Override
    public SceneDialog createDialog (ProjectXContext ctx, ProjectXSceneView view)
    {
        // The dialog is built on the client from this info, using its gateId and service.
        return new MineralAddingDialog(ctx, view, this);
    }

}
