package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's MouseAdapter under its short name, written from this project's
// callers.
public class f extends MouseAdapter
{
}
