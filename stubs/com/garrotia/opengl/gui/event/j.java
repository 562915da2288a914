package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's TextListener under its short name, written from this project's
// callers.
public interface j extends TextListener
{
}
