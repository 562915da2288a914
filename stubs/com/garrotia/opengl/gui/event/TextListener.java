package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's TextListener, written from this project's callers.
public interface TextListener extends EventListener
{
    void textChanged (TextEvent event);
}
