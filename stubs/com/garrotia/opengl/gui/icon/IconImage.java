package com.garrotia.opengl.gui.icon;

// Stand-in for the GUI toolkit's Icon under the second name its callers use.
public abstract class IconImage extends Icon
{
}
