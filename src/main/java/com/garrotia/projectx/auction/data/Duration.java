package com.garrotia.projectx.auction.data;

import com.garrotia.editor.d;

/**
 * Records the duration to run the auction.
 */
@d("auction")
public enum Duration
{
    /** Auction runs for 4 hours. */
    FOUR_HOURS(4, 0.5f),

    /** Auction runs for 12 hours. */
    TWELVE_HOURS(12, 0.6f),

    /** Auction runs for 1 day. */
    ONE_DAY(24, 0.75f),

    /** Auction runs for 2 days. */
    TWO_DAYS(48, 1.0f),

    /** Auction runs for 3 days. */
    THREE_DAYS(72, 0),

    /** Auction runs for 4 days (admin). */
    FOUR_DAYS(96, 0),

    /** Auction runs for 5 days (admin). */
    FIVE_DAYS(120, 0),

    /** Auction runs for 6 days (admin). */
    SIX_DAYS(144, 0),

    /** Auction runs for 7 days (admin). */
    SEVEN_DAYS(168, 0),

    /** Auction runs indefinitely (Admin). */
    INFINITE(0, 0);

    /** The duration in milliseconds. */
    public final int millis;

    /** The duration multiplier for listing fee. */
    public final float feeMultiplier;

    private Duration (int hours, float feeMultiplier)
    {
        // An int holds this safely: the longest duration, 168 hours, gives 604,800,000 ms, well
        // under the int limit. INFINITE gives zero.
        millis = hours * 60 * 60 * 1000;
        this.feeMultiplier = feeMultiplier;
    }

    /**
     * Determines whether this duration is only allowed to be sold by a support user.
     */
    public final boolean supportOnly ()
    {
        // A zero fee multiplier marks durations from three days up and INFINITE as support-only,
        // so a normal duration must never be given a zero multiplier.
        return feeMultiplier == 0;
    }

    public final String getKey ()
    {
        // Builds a translation key, so TWO_DAYS gives "m.two_days".
        return "m." + name().toLowerCase();
    }
}
