package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Component;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A {@link TitledWindow} whose content subclasses create in {@link #createContents}.
 */
public abstract class PanelWindow extends TitledWindow
{
    public PanelWindow (ProjectXContext ctx, String title)
    {
        super(ctx, title);
    }

    /**
     * Creates the content of the window.
     */
    public abstract Component createContents ();

    @Override
    public Component createContent ()
    {
        // The window's content is whatever createContents returns.
        return createContents();
    }
}
