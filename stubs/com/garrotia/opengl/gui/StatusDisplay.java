package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's StatusDisplay, written from this project's callers: where a
// request's outcome is shown.
public interface StatusDisplay
{
    void setStatus (String bundle, String message, boolean flash);
}
