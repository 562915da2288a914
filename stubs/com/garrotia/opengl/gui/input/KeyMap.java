package com.garrotia.opengl.gui.input;

import com.garrotia.opengl.gui.util.PseudoKeys;

// Stand-in for the GUI toolkit's KeyMap, written from this project's callers, which bind commands
// to its KeyListener: a pseudo-key observer with empty handlers.
public class KeyMap
{
    public static class KeyListener extends com.garrotia.opengl.gui.e.f.a_2
        implements PseudoKeys.Observer
    {
    }
}
