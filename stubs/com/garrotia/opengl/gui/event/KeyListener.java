package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's KeyListener, written from this project's callers.
public interface KeyListener extends EventListener
{
    void keyPressed (KeyEvent event);

    void keyReleased (KeyEvent event);
}
