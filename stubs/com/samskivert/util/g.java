// Short name for a Calendars builder used by this project's callers: m = Calendars.at, a(zone).n
// = a builder at a time in that time zone.
package com.samskivert.util;

import java.util.TimeZone;

public class g extends Calendars.Builder
{
    /** Makes builders in one time zone. */
    public static class Zone
    {
        protected Zone (TimeZone zone)
        {
            _zone = zone;
        }

        public g n (long time)
        {
            return new g(time, _zone);
        }

        protected final TimeZone _zone;
    }

    public static g m (long time)
    {
        return new g(time, TimeZone.getDefault());
    }

    public static Zone a (TimeZone zone)
    {
        return new Zone(zone);
    }

    protected g (long time, TimeZone zone)
    {
        super(time, zone);
    }
}
