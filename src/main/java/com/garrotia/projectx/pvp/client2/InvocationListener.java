package com.garrotia.projectx.pvp.client2;

import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A {@link ButtonSet} that reports the outcome of a request as chat feedback.
 */
public class InvocationListener<T> extends ButtonSet<T>
{
    /**
     * Passes the context and bundle name to ButtonSet unchanged.
     */
    public InvocationListener (ProjectXContext ctx, String bundle)
    {
        super(ctx, bundle);
    }
}
