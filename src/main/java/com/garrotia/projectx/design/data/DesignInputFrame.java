package com.garrotia.projectx.design.data;

import com.garrotia.projectx.data.ProjectXInputFrame;

/**
 * An input frame used in design scenes.
 */
public class DesignInputFrame extends ProjectXInputFrame
{
    /**
     * Creates a new input frame.
     */
    public DesignInputFrame (
        int tick, float mouseX, float mouseY, int buttons, int modifiers)
    {
        // Passes all five input values straight to the base frame, which holds the tick, pointer
        // position, button state and modifier state.
        super(tick, mouseX, mouseY, buttons, modifiers);
    }

    /**
     * Creates a blank frame (for unserialization).
     */
    public DesignInputFrame ()
    {
    }
}
