package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's MouseAdapter, written from this project's callers: empty
// button, hover and motion handlers to override.
public class MouseAdapter implements MouseListener
{
    public void mousePressed (MouseEvent event)
    {
    }

    public void mouseReleased (MouseEvent event)
    {
    }

    public void mouseClicked (MouseEvent event)
    {
    }

    public void mouseEntered (MouseEvent event)
    {
    }

    public void mouseExited (MouseEvent event)
    {
    }

    public void mouseMoved (MouseEvent event)
    {
    }

    public void mouseDragged (MouseEvent event)
    {
    }
}
