// Stand-in for the framework's date range, written from this project's callers: the times from
// start (inclusive) to end (exclusive), in milliseconds; a zero bound is open. ao = contains.
package com.garrotia.util;

import com.garrotia.io.Streamable;

public class DateRange
    implements Streamable
{
    public long start;
    public long end;

    public boolean contains (long time)
    {
        return (start == 0 || time >= start) && (end == 0 || time < end);
    }
}
