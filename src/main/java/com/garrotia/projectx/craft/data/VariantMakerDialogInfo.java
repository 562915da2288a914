/*
 * Describes a portrait dialog that builds a VariantMakerDialog on demand and reports itself as
 * non-modal and persistent, carrying a variant marshaller alongside.
 */
package com.garrotia.projectx.craft.data;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.craft.accessory.VariantMakerDialog;
import com.garrotia.projectx.data.PortraitDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

public class VariantMakerDialogInfo extends PortraitDialogInfo
{
    /** Invocation service. */
    public VariantMarshaller craftService;

    @Override
    public final DialogView createPanel (ProjectXContext ctx, SceneView source)
    {
        // Passing this object gives the new dialog access to the public craftService field and its
        // variant requests.
        return new VariantMakerDialog(ctx, source, this);
    }

    @Override
    public final boolean isModal ()
    {
        return false;
    }

    @Override
    public final boolean isPersistent ()
    {
        return true;
    }
}
