package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's ActionListener, written from this project's callers.
public interface ActionListener extends EventListener
{
    void actionPerformed (ActionEvent event);
}
