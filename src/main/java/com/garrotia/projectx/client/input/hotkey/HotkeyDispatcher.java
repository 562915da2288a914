package com.garrotia.projectx.client.input.hotkey;

import com.garrotia.opengl.gui.e.f;

/**
 * Turns the key events of the interface into pseudo-key presses for the client's hotkeys,
 * taking account of the modifier keys.
 */
public class HotkeyDispatcher extends f.c_2
{
    public HotkeyDispatcher (f.b_2 target)
    {
        super(target);
    }
}
