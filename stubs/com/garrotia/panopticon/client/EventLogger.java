// Plain stand-in for the metrics event logger, written from this project's callers: keeps the
// last events it is given (and writes them to the Java log when asked to); nothing is sent to a
// metrics server.
package com.garrotia.panopticon.client;

import java.util.ArrayList;
import java.util.List;

import com.samskivert.util.Logger;

public class EventLogger
{
    public EventLogger (String localPath, boolean logEvents)
    {
        this(localPath, null, logEvents);
    }

    public EventLogger (String localPath, String remote, boolean logEvents)
    {
        _logEvents = logEvents;
    }

    public synchronized void log (Object event)
    {
        if (_shutdown) {
            return;
        }
        _events.add(event);
        if (_events.size() > MAX_EVENTS) {
            _events.remove(0);
        }
        if (_logEvents) {
            log.info("Event", "event", event);
        }
    }

    public synchronized List<Object> getEvents ()
    {
        return new ArrayList<Object>(_events);
    }

    public synchronized void shutdown ()
    {
        _shutdown = true;
    }

    protected final boolean _logEvents;
    protected final List<Object> _events = new ArrayList<Object>();
    protected boolean _shutdown;

    protected static final int MAX_EVENTS = 1000;
    protected static final Logger log = Logger.getLogger(EventLogger.class);
}
