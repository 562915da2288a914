// Stand-in for the maker's calendar builder, written from this project's callers: a chain of
// date arithmetic over a java.util.Calendar. Short names: ad = addDays, fI = zeroTime, fJ = toTime.
package com.samskivert.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Calendars
{
    public static class Builder
    {
        protected Builder (long time, TimeZone zone)
        {
            _cal = Calendar.getInstance(zone);
            _cal.setTimeInMillis(time);
        }

        public Builder addDays (int days)
        {
            _cal.add(Calendar.DATE, days);
            return this;
        }

        public Builder addMonths (int months)
        {
            _cal.add(Calendar.MONTH, months);
            return this;
        }

        public Builder addYears (int years)
        {
            _cal.add(Calendar.YEAR, years);
            return this;
        }

        public Builder addMinutes (int minutes)
        {
            _cal.add(Calendar.MINUTE, minutes);
            return this;
        }

        public Builder set (int field, int value)
        {
            _cal.set(field, value);
            return this;
        }

        /** Sets the time of day to midnight. */
        public Builder zeroTime ()
        {
            _cal.set(Calendar.HOUR_OF_DAY, 0);
            _cal.set(Calendar.MINUTE, 0);
            _cal.set(Calendar.SECOND, 0);
            _cal.set(Calendar.MILLISECOND, 0);
            return this;
        }

        public int get (int field)
        {
            return _cal.get(field);
        }

        public long toTime ()
        {
            return _cal.getTimeInMillis();
        }

        public Date toDate ()
        {
            return _cal.getTime();
        }

        public Builder fI ()
        {
            return zeroTime();
        }

        public long fJ ()
        {
            return toTime();
        }

        protected final Calendar _cal;
    }

    public static Builder now ()
    {
        return at(System.currentTimeMillis());
    }

    public static Builder at (long time)
    {
        return new Builder(time, TimeZone.getDefault());
    }

    public static Builder at (Date date)
    {
        return at(date.getTime());
    }
}
