package com.garrotia.opengl.gui.c;

import com.garrotia.opengl.gui.y;
import com.garrotia.opengl.gui.icon.ImageIcon;

// Stand-in for the GUI toolkit's ImageIcon under its short name, written from this project's
// callers.
public class c_2 extends ImageIcon
{
    public c_2 (y image)
    {
        super(image);
    }
}
