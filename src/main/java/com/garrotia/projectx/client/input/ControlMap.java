package com.garrotia.projectx.client.input;

import com.garrotia.opengl.gui.util.PseudoKeys;

/**
 * Reads the controller controls out of the pseudo-key codes that bindings are stored as.
 */
public class ControlMap
{
    /**
     * Returns the shared instance.
     */
    public static ControlMap getInstance ()
    {
        return _instance;
    }

    /**
     * Determines whether the pseudo-key is a control of a game controller.
     */
    public boolean isControllerControl (int key)
    {
        // Only the controller-button type counts as a controller control.
        return PseudoKeys.getType(key) == PseudoKeys.TYPE_CONTROLLER_BUTTON;
    }

    /**
     * Returns the index of the controller control that the pseudo-key stands for.
     */
    public int getControlIndex (int key)
    {
        // The key's type is not checked here.
        return PseudoKeys.getControlIndex(key);
    }

    /** The shared instance. */
    protected static final ControlMap _instance = new ControlMap();
}
