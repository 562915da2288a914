/*
 * Describes a portrait dialog that builds an AccessorizePanel on demand and reports itself as
 * non-modal and persistent, carrying an accessory marshaller alongside.
 */
package com.garrotia.projectx.craft.data;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.craft.accessory.AccessorizePanel;
import com.garrotia.projectx.data.PortraitDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

public class AccessoryDialogInfo extends PortraitDialogInfo
{
    /** Invocation service. */
    public AccessoryMarshaller craftService;

    @Override
    public final DialogView createPanel (ProjectXContext ctx, SceneView source)
    {
        // Passing this object gives the new panel access to the public craftService field.
        return new AccessorizePanel(ctx, source, this);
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
