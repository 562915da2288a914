package com.garrotia.projectx.admin.data;

import com.garrotia.admin.data.ConfigObject;

/**
 * Configures the debug settings.
 */
public class DebugConfigObject extends ConfigObject
{
    /** The field name of the <code>extendedDepotPulse</code> field. */
    public static final String EXTENDED_DEPOT_PULSE = "extendedDepotPulse";

    /** The field name of the <code>extendedPeerPulse</code> field. */
    public static final String EXTENDED_PEER_PULSE = "extendedPeerPulse";

    /** The field name of the <code>debugRegions</code> field. */
    public static final String DEBUG_REGIONS = "debugRegions";

    /** The field name of the <code>minGapDelay</code> field. */
    public static final String MIN_GAP_DELAY = "minGapDelay";

    /** The field name of the <code>maxGapDelay</code> field. */
    public static final String MAX_GAP_DELAY = "maxGapDelay";

    /** The field name of the <code>minGapDuration</code> field. */
    public static final String MIN_GAP_DURATION = "minGapDuration";

    /** The field name of the <code>maxGapDuration</code> field. */
    public static final String MAX_GAP_DURATION = "maxGapDuration";

    /** The field name of the <code>minSlowdownDelay</code> field. */
    public static final String MIN_SLOWDOWN_DELAY = "minSlowdownDelay";

    /** The field name of the <code>maxSlowdownDelay</code> field. */
    public static final String MAX_SLOWDOWN_DELAY = "maxSlowdownDelay";

    /** The field name of the <code>minSlowdownDuration</code> field. */
    public static final String MIN_SLOWDOWN_DURATION = "minSlowdownDuration";

    /** The field name of the <code>maxSlowdownDuration</code> field. */
    public static final String MAX_SLOWDOWN_DURATION = "maxSlowdownDuration";

    /** The field name of the <code>minSlowdownAmount</code> field. */
    public static final String MIN_SLOWDOWN_AMOUNT = "minSlowdownAmount";

    /** The field name of the <code>maxSlowdownAmount</code> field. */
    public static final String MAX_SLOWDOWN_AMOUNT = "maxSlowdownAmount";
    // AUTO-GENERATED: FIELDS START
    /** Whether to use the extended depot pulse (logging service stats). */
    public boolean extendedDepotPulse = true;

    /** Whether to use the extended peer pulse (logging service stats). */
    public boolean extendedPeerPulse = true;

    /** Whether or not to enable debug regions in areas. */
    public boolean debugRegions = false;

    /** The minimum gap test delay. */
    public int minGapDelay;

    /** The maximum gap test delay. */
    public int maxGapDelay;

    /** The minimum gap test duration. */
    public int minGapDuration;

    /** The maximum gap test duration. */
    public int maxGapDuration;

    /** The minimum slowdown test delay. */
    public int minSlowdownDelay;

    /** The maximum slowdown test delay. */
    public int maxSlowdownDelay;

    /** The minimum slowdown test duration. */
    public int minSlowdownDuration;

    /** The maximum slowdown test duration. */
    public int maxSlowdownDuration;

    /** The minimum slowdown test amount (percent). */
    public int minSlowdownAmount;

    /** The maximum slowdown test amount (percent). */
    public int maxSlowdownAmount;
    // AUTO-GENERATED: FIELDS END

    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>extendedDepotPulse</code> field be set to
     * the specified value.
     */
    public void setExtendedDepotPulse (boolean value)
    {
        boolean ovalue = this.extendedDepotPulse;
        // Both extended pulses default to true, so service stats are logged unless they are turned
        // off.
        requestAttributeChange(
            EXTENDED_DEPOT_PULSE, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.extendedDepotPulse = value;
    }

    /**
     * Requests that the <code>extendedPeerPulse</code> field be set to
     * the specified value.
     */
    public void setExtendedPeerPulse (boolean value)
    {
        boolean ovalue = this.extendedPeerPulse;
        requestAttributeChange(
            EXTENDED_PEER_PULSE, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.extendedPeerPulse = value;
    }

    /**
     * Requests that the <code>debugRegions</code> field be set to the
     * specified value.
     */
    public void setDebugRegions (boolean value)
    {
        boolean ovalue = this.debugRegions;
        // Debug regions default to false.
        requestAttributeChange(
            DEBUG_REGIONS, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.debugRegions = value;
    }

    /**
     * Requests that the <code>minGapDelay</code> field be set to the
     * specified value.
     */
    public void setMinGapDelay (int value)
    {
        int ovalue = this.minGapDelay;
        // The gap and slowdown bounds all default to zero; no check in these setters keeps a
        // minimum at or below its maximum.
        requestAttributeChange(
            MIN_GAP_DELAY, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.minGapDelay = value;
    }

    /**
     * Requests that the <code>maxGapDelay</code> field be set to the
     * specified value.
     */
    public void setMaxGapDelay (int value)
    {
        int ovalue = this.maxGapDelay;
        // Nothing here checks that the maximum is at least minGapDelay, so callers must keep the
        // pair ordered.
        requestAttributeChange(
            MAX_GAP_DELAY, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.maxGapDelay = value;
    }

    /**
     * Requests that the <code>minGapDuration</code> field be set to the
     * specified value.
     */
    public void setMinGapDuration (int value)
    {
        int ovalue = this.minGapDuration;
        // This is the lower bound of the gap test duration, paired with maxGapDuration.
        requestAttributeChange(
            MIN_GAP_DURATION, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.minGapDuration = value;
    }

    /**
     * Requests that the <code>maxGapDuration</code> field be set to the
     * specified value.
     */
    public void setMaxGapDuration (int value)
    {
        int ovalue = this.maxGapDuration;
        // This is the upper bound of the gap test duration; no ordering against the minimum is
        // enforced here.
        requestAttributeChange(
            MAX_GAP_DURATION, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.maxGapDuration = value;
    }

    /**
     * Requests that the <code>minSlowdownDelay</code> field be set to
     * the specified value.
     */
    public void setMinSlowdownDelay (int value)
    {
        int ovalue = this.minSlowdownDelay;
        // This is the lower bound of the slowdown test delay, paired with maxSlowdownDelay.
        requestAttributeChange(
            MIN_SLOWDOWN_DELAY, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.minSlowdownDelay = value;
    }

    /**
     * Requests that the <code>maxSlowdownDelay</code> field be set to
     * the specified value.
     */
    public void setMaxSlowdownDelay (int value)
    {
        int ovalue = this.maxSlowdownDelay;
        // This is the upper bound of the slowdown test delay; no ordering against the minimum is
        // enforced here.
        requestAttributeChange(
            MAX_SLOWDOWN_DELAY, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.maxSlowdownDelay = value;
    }

    /**
     * Requests that the <code>minSlowdownDuration</code> field be set
     * to the specified value.
     */
    public void setMinSlowdownDuration (int value)
    {
        int ovalue = this.minSlowdownDuration;
        // This is the lower bound of the slowdown test duration, paired with maxSlowdownDuration.
        requestAttributeChange(
            MIN_SLOWDOWN_DURATION, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.minSlowdownDuration = value;
    }

    /**
     * Requests that the <code>maxSlowdownDuration</code> field be set
     * to the specified value.
     */
    public void setMaxSlowdownDuration (int value)
    {
        int ovalue = this.maxSlowdownDuration;
        // This is the upper bound of the slowdown test duration; no ordering against the minimum
        // is enforced here.
        requestAttributeChange(
            MAX_SLOWDOWN_DURATION, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.maxSlowdownDuration = value;
    }

    /**
     * Requests that the <code>minSlowdownAmount</code> field be set to
     * the specified value.
     */
    public void setMinSlowdownAmount (int value)
    {
        int ovalue = this.minSlowdownAmount;
        // Slowdown amounts are whole percentages held as ints.
        requestAttributeChange(
            MIN_SLOWDOWN_AMOUNT, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.minSlowdownAmount = value;
    }

    /**
     * Requests that the <code>maxSlowdownAmount</code> field be set to
     * the specified value.
     */
    public void setMaxSlowdownAmount (int value)
    {
        int ovalue = this.maxSlowdownAmount;
        // The maximum slowdown amount is not checked against the minimum or a range here.
        requestAttributeChange(
            MAX_SLOWDOWN_AMOUNT, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.maxSlowdownAmount = value;
    }
    // AUTO-GENERATED: METHODS END
}
