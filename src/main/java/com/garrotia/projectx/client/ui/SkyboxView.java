package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.ay;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Shows the animated skybox user interface in place of a placeholder component, until shut down.
 */
public class SkyboxView
{
    public SkyboxView (ProjectXContext ctx, ay placeholder, String path)
    {
        _placeholder = placeholder;
        _skybox = new ay(ctx, path);
        placeholder.getParent().replace(placeholder, _skybox);
    }

    /**
     * Puts the placeholder back in place of the skybox.
     */
    public void shutdown ()
    {
        if (_skybox.getParent() != null) {
            _skybox.getParent().replace(_skybox, _placeholder);
        }
    }

    /** The component the skybox replaced. */
    protected ay _placeholder;

    /** The skybox interface. */
    protected ay _skybox;
}
