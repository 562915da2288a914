package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's ActionListener under its short name, written from this
// project's callers.
public interface a_2 extends ActionListener
{
}
