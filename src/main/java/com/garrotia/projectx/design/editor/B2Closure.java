package com.garrotia.projectx.design.editor;

import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Hears back from the design scene's publish request, reporting a failure in the design bundle
 * and handing the result on to the chained listener, if any.
 */
final class B2Closure extends ButtonSet<Object>
{
    B2Closure (DesignController controller, ProjectXContext ctx, String bundle)
    {
        // Only the context and bundle reach the superclass; the controller is not kept.
        super(ctx, bundle);
    }
}
