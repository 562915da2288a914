package com.garrotia.projectx.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The time rules that energy (vapor) and scheduled town and config actions rest on.
 */
public class ProjectXUtilTest
{
    /** Vapor rises 110 a day from its stamp, kept within 0 to 100. */
    @Test
    public void vaporRisesAndIsClamped ()
    {
        long day = 24 * 60 * 60 * 1000L;
        // Half a day from the stamp gives 110 / 2 = 55.
        assertEquals(55, ProjectXUtil.computeVapor(0L, day / 2));
        // A full day would give 110, which is clamped to 100.
        assertEquals(100, ProjectXUtil.computeVapor(0L, day));
        // A stamp later than now gives a negative rise, clamped to 0.
        assertEquals(0, ProjectXUtil.computeVapor(day, 0L));
    }

    /** Durations: whitespace-separated tokens of a number and a unit ("ms" before "s"); unknown
     * units are skipped. */
    @Test
    public void parsesDurations ()
    {
        assertEquals(5400000L, ProjectXUtil.parseDuration("1h 30m"));
        assertEquals(1000L + 5L, ProjectXUtil.parseDuration("1s 5ms"));
        // The unknown "3x" adds nothing, leaving 2 weeks plus 1 day.
        assertEquals(2 * 604800000L + 86400000L, ProjectXUtil.parseDuration("2w 3x 1d"));
    }

    /** The action times around now, on the grid of the reference and interval: with reference
     * 100, interval 30 and now 175, the previous is 160 and the next 190. */
    @Test
    public void actionTimesFollowTheGrid ()
    {
        assertEquals(160L, ProjectXUtil.getActionTime(100L, 30L, 175L, false));
        assertEquals(190L, ProjectXUtil.getActionTime(100L, 30L, 175L, true));
        // When now falls on the grid, the previous action time is now itself.
        assertEquals(160L, ProjectXUtil.getActionTime(100L, 30L, 160L, false));
    }
}
