package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's GuiHost, written from this project's callers, which use it for
// a window that a root holds or a popup belongs to.
public interface GuiHost
{
}
