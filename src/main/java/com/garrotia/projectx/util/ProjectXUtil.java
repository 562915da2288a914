package com.garrotia.projectx.util;

import com.samskivert.util.Calendars;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.data.ProjectXCodes;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Game related utility routines.
 */
public class ProjectXUtil
    implements ProjectXCodes
{
    /**
     * Extracts the scene title from the supplied entire scene name.
     */
    public static String getSceneTitle (String name)
    {
        if (name == null) {
            return null;
        }
        // Only the first '|' splits the name, so "A|B|C" has title "A" and subtitle "B|C".
        int idx = name.indexOf('|');
        return (idx == -1) ? name : name.substring(0, idx);
    }

    /**
     * Extracts the scene subtitle from the supplied entire scene name.
     */
    public static String getSceneSubtitle (String name)
    {
        if (name == null) {
            return null;
        }
        int idx = name.indexOf('|');
        // A name without a separator has an empty subtitle.
        return (idx == -1) ? "" : name.substring(idx+1);
    }

    /**
     * Computes the current vapor level, based on the specified vapor stamp and current time.
     */
    public static int computeVapor (long vaporStamp, long time)
    {
        // computed at a 110 per day rise rate
        long accum = ((time - vaporStamp) * 110) / (24 * 60 * 60 * 1000);
        // limit it to a 0-100 range and return it as an integer
        return Math.min(Math.max((int)accum, 0), 100);
    }

    /**
     * Parses a duration string. The string is broken down into tokens, with each token (excluding
     * the last character) representing a numerical value and the final character representing its
     * unit:
     *
     * 1w = 1 week
     * 1d = 1 day
     * 1h = 1 hour
     * 1m = 1 minute
     * 1s = 1 second
     * 1ms = 1 millisecond
     *
     * Each unit is converted to milliseconds and the result is returned as a <code>long</code>.
     */
    public static long parseDuration (String duration)
    {
        long total = 0L;
        for (StringTokenizer strtok = new StringTokenizer(duration); strtok.hasMoreTokens(); ) {

            String token = strtok.nextToken();
            int chars = 1;
            long multiplier;

            // "ms" must be tested before "s", since "5ms" also ends in "s". For example, "1h 30m"
            // parses to 5,400,000. Tokens are split on whitespace.
            if (token.endsWith("ms")) {
                multiplier = 1L;
                chars = 2;

            } else if (token.endsWith("s")) {
                multiplier = 1000L;

            } else if (token.endsWith("m")) {
                multiplier = 60000L;

            } else if (token.endsWith("h")) {
                multiplier = 3600000L;

            } else if (token.endsWith("d")) {
                multiplier = 86400000L;

            } else if (token.endsWith("w")) {
                multiplier = 604800000L;

            } else {
                Log.log.warning("Invalid element in duration string.", "token", token);
                continue;
            }

            // A non-numeric prefix, or a bare unit such as "s", throws NumberFormatException.
            // Unknown units are skipped with a warning instead.
            total += Long.parseLong(token.substring(0, token.length() - chars)) * multiplier;
        }
        return total;
    }
    
    /**
     * Parses a formatted date string and returns the corresponding time.
     */
    public static long parseDateTime (String dateTime)
    {
        try {
            return DateFormat.getInstance().parse(dateTime).getTime();
        } catch (ParseException e) {
            Log.log.warning("Failed to parse date/time.", "dateTime", dateTime, e);
            // Failure returns 0, which looks the same as a parse of the epoch.
            return 0L;
        }
    }

    /**
     * Gets the most recent action time prior to <code>now</code>, given the specified
     * <code>reference</code> time and <code>interval</code> between actions.
     *
     * @param next if true, return the action time following <code>now</code>; otherwise, the
     * previous action time
     */
    public static long getActionTime (long reference, long interval, long now, boolean next)
    {
        // interval must be nonzero. With reference 100, interval 30 and now 175, the previous time
        // is 160 and the next is 190.
        long previous = now - (now - reference) % interval;
        return previous + (next ? interval : 0L);
    }
    
    /**
     * Adjusts a reference time by the difference between its daylight saving offset and that
     * of <code>now</code>, so that actions keep occurring at the same local time of day.
     */
    public static long adjustReferenceTime (long reference, long now)
    {
        // A reference taken under a one-hour DST offset, adjusted at a time with no offset, moves
        // 3,600,000 ms later.
        return reference + (Calendars.at(reference).get(Calendar.DST_OFFSET)
                        - Calendars.at(now).get(Calendar.DST_OFFSET));
    }
}
