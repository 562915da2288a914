package com.garrotia.opengl.gui.d;

import com.garrotia.opengl.gui.layout.BorderLayout;

// Stand-in for the GUI toolkit's BorderLayout under its short name, written from this project's
// callers.
public class c_2 extends BorderLayout
{
}
