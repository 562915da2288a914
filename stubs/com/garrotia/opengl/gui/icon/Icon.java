package com.garrotia.opengl.gui.icon;

// Stand-in for the GUI toolkit's Icon, written from this project's callers; the body is the
// short name's (com.garrotia.opengl.gui.c.b_2).
public abstract class Icon extends com.garrotia.opengl.gui.c.b_2
{
}
