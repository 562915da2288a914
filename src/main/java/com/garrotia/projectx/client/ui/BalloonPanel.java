package com.garrotia.projectx.client.ui;

import com.garrotia.projectx.util.ProjectXContext;

/**
 * A balloon shown by the client controller over the scene (see {@link BaseBalloon}).
 */
public abstract class BalloonPanel extends BaseBalloon
{
    public BalloonPanel (ProjectXContext ctx)
    {
        // This adds nothing to BaseBalloon; subclasses supply the content.
        super(ctx);
    }
}
