package com.garrotia.projectx.client.ui;

import com.garrotia.projectx.util.ProjectXContext;

/**
 * An {@link OptionDialog} that only informs: it shows a message and is closed with its button.
 */
public class AlertDialog extends OptionDialog
{
    public AlertDialog (
        ProjectXContext ctx, String bundle, String message, String cancel, String accept)
    {
        // Both button labels are passed on unchanged.
        super(ctx, bundle, message, cancel, accept);
    }
}
