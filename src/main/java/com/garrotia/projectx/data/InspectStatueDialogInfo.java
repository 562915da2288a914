package com.garrotia.projectx.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.client.InspectStatueDialog;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Contains the information necessary to display an inspect statue dialog.
 */
public class InspectStatueDialogInfo extends DialogInfo
{
    /** The model to display. */
    public ConfigReference<ModelConfig> model;

    /** The knight name to display. */
    public String knight;

    @Override
    public final DialogView createDialog (ProjectXContext ctx, SceneView view)
    {
        // Hands this info object itself to the dialog, so the model and knight fields must be
        // filled first.
        return new InspectStatueDialog(ctx, view, this);
    }

    @Override
    public final boolean isBlocking ()
    {
        // Blocking is fixed at true regardless of isModal, so this dialog blocks without being
        // modal.
        return true;
    }

    @Override
    public final boolean isModal ()
    {
        // Non-modal, even though it still blocks; this is the one place the two flags differ.
        return false;
    }
}
