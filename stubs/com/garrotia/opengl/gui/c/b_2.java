package com.garrotia.opengl.gui.c;

import com.garrotia.opengl.gui.icon.IconImage;

// Stand-in for the GUI toolkit's Icon under its short name, written from this project's callers.
public abstract class b_2 extends IconImage
{
}
