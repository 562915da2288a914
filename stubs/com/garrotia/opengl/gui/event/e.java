package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's KeyListener under its short name, written from this project's
// callers.
public interface e extends KeyListener
{
}
