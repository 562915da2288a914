package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's Event, written from this project's callers: source, time, the
// consumed flag, and dispatch to a listener of the matching kind.
public class Event
{
    public Event (Object source, long when)
    {
        _source = source;
        _when = when;
    }

    public Object getSource ()
    {
        return _source;
    }

    public long getWhen ()
    {
        return _when;
    }

    public void consume ()
    {
        _consumed = true;
    }

    public boolean isConsumed ()
    {
        return _consumed;
    }

    /** Hands this event to the listener if it listens for this kind of event. */
    public void dispatch (EventListener listener)
    {
    }

    private Object _source;
    private long _when;
    private boolean _consumed;
}
