package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.L;

/**
 * Points the camera of a render view at the front of the model it shows.
 */
public class RenderViewController
{
    /**
     * The view's camera handler must be an OrbitCameraHandler, or the cast throws.
     */
    public RenderViewController (L view)
    {
        ((com.garrotia.opengl.camera.OrbitCameraHandler)view.getCameraHandler()).orbit(0, 0);
    }
}
