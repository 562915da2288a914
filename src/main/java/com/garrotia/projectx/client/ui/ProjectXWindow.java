package com.garrotia.projectx.client.ui;

import com.garrotia.projectx.util.ProjectXContext;

/**
 * An {@link InterfaceWindow}.
 */
public class ProjectXWindow extends InterfaceWindow
{
    public ProjectXWindow (ProjectXContext ctx, boolean stretch, String path, String... vars)
    {
        super(ctx, stretch, path, vars);
    }
}
