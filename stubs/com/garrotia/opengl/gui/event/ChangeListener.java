package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's ChangeListener, written from this project's callers.
public interface ChangeListener extends EventListener
{
    void stateChanged (ChangeEvent event);
}
