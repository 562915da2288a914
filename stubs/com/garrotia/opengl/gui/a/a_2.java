package com.garrotia.opengl.gui.a;

import com.garrotia.opengl.gui.background.Background;

// Stand-in for the GUI toolkit's Background under its short name, written from this project's
// callers.
public abstract class a_2 extends Background
{
}
