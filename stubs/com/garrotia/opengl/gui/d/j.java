package com.garrotia.opengl.gui.d;

import com.garrotia.opengl.gui.layout.VGroupLayout;

// Stand-in for the GUI toolkit's vertical GroupLayout under its short name, written from this
// project's callers.
public class j extends VGroupLayout
{
}
