package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's ChangeEvent, written from this project's callers: fired when a
// model's value changes.
public class ChangeEvent extends Event
{
    public ChangeEvent (Object source)
    {
        super(source, System.currentTimeMillis());
    }

    @Override
    public void dispatch (EventListener listener)
    {
        if (listener instanceof ChangeListener) {
            ((ChangeListener)listener).stateChanged(this);
        }
    }
}
