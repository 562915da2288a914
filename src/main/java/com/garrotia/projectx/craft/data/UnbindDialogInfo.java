/*
 * Describes a portrait dialog that builds an UnbindDialog on demand and reports itself as
 * non-modal and persistent, carrying an unbind marshaller alongside.
 */
package com.garrotia.projectx.craft.data;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.craft.accessory.UnbindDialog;
import com.garrotia.projectx.data.PortraitDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

public class UnbindDialogInfo extends PortraitDialogInfo
{
    /** Invocation service. */
    public UnbindMarshaller craftService;

    @Override
    public final DialogView createPanel (ProjectXContext ctx, SceneView source)
    {
        // Passing this object gives the new dialog access to the public craftService field.
        return new UnbindDialog(ctx, source, this);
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
