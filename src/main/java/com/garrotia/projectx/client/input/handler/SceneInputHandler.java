package com.garrotia.projectx.client.input.handler;

import com.garrotia.opengl.gui.e.f;
import com.garrotia.projectx.client.SceneController;

/**
 * The key input handler of the town scene: turns the interface's key events into pseudo-key
 * presses, taking account of the modifier keys that the scene controller adds to it. Written
 * from its caller, SceneController.
 */
public class SceneInputHandler extends f.c_2
{
    /**
     * The controller is not kept; nothing is taken from it at construction.
     */
    public SceneInputHandler (SceneController ctrl)
    {
        super();
    }
}
