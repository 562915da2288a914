package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's MouseListener, written from this project's callers.
public interface MouseListener extends EventListener
{
    void mousePressed (MouseEvent event);

    void mouseReleased (MouseEvent event);

    void mouseClicked (MouseEvent event);

    void mouseEntered (MouseEvent event);

    void mouseExited (MouseEvent event);
}
