// Plain stand-in for a metrics recorder, written from this project's callers: each pulse adds
// named values, which are kept (the latest value of each) and sent nowhere.
package com.garrotia.pulse.server;

import java.util.HashMap;
import java.util.Map;

public abstract class PulseRecorder
{
    /** Takes this recorder's values for the pulse at the given time. */
    public void takePulse (long now)
    {
        addValues(now);
    }

    /** The latest value of each record field ("Record.field"). */
    public synchronized Map<String, Long> getValues ()
    {
        return new HashMap<String, Long>(_values);
    }

    protected abstract void addValues (long now);

    protected synchronized void add (String record, String field, long value)
    {
        _values.put(record + "." + field, value);
    }

    protected final Map<String, Long> _values = new HashMap<String, Long>();
}
