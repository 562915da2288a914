package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's Root under its short name, written from this project's callers,
// which read the mouse position and the windows through it.
public interface N
{
    int getMouseX ();

    int getMouseY ();

    int getWindowCount ();

    <W extends Window> W getWindow (int index);
}
