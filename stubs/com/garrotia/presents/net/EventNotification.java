// Stand-in for the message that carries a distributed object event to a subscriber.
package com.garrotia.presents.net;

import com.garrotia.presents.dobj.DEvent;

public class EventNotification extends DownstreamMessage
{
    public EventNotification (DEvent event)
    {
        _event = event;
    }

    public DEvent getEvent ()
    {
        return _event;
    }

    protected DEvent _event;
}
