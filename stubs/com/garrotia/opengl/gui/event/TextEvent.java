package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's TextEvent, written from this project's callers: fired when a
// text component's text changes.
public class TextEvent extends Event
{
    public TextEvent (Object source, long when)
    {
        super(source, when);
    }

    @Override
    public void dispatch (EventListener listener)
    {
        if (listener instanceof TextListener) {
            ((TextListener)listener).textChanged(this);
        }
    }
}
