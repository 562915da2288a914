package com.garrotia.opengl.gui.a;

import com.garrotia.opengl.gui.y;
import com.garrotia.opengl.gui.background.ImageBackground;

// Stand-in for the GUI toolkit's ImageBackground under its short name, written from this
// project's callers.
public class c_2 extends ImageBackground
{
    public c_2 (int mode, y image)
    {
        super(mode, image);
    }
}
