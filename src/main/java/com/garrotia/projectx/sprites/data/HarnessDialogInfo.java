/*
 * Builds a harness dialog from a portrait dialog description, handing itself and its installer
 * marshaller to a new HarnessDialogView and reporting itself as blocking but not modal.
 */
package com.garrotia.projectx.sprites.data;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.PortraitDialogInfo;
import com.garrotia.projectx.sprites.ui.HarnessDialogView;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Contains information for showing the harness dialog.
 */
public class HarnessDialogInfo extends PortraitDialogInfo
{
    /** The harness installer service. */
    public HarnessInstallerMarshaller installerService;

    @Override
    public final DialogView createDialog (ProjectXContext ctx, SceneView sceneView)
    {
        // Passing this lets the view read installerService from the same object.
        return new HarnessDialogView(ctx, sceneView, this);
    }

    @Override
    public final boolean isBlocking ()
    {
        return true;
    }

    /**
     * Blocking is true while modal is false.
     */
    @Override
    public final boolean isModal ()
    {
        return false;
    }
}
