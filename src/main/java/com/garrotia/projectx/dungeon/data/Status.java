package com.garrotia.projectx.dungeon.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;

public class Status extends BasePartyMember
{
    /** Flag indicating that the member cannot act this round. */
    public static final byte WAITING = 1 << 0;

    /** Flag indicating that the member was rezzed. */
    public static final byte REZZED = 1 << 1;

    /** Flag indicating that the member is in the process of splitting. */
    public static final byte SPLIT = 1 << 2;

    /** The conditions affecting the member. */
    public ConfigReference<StatusConditionConfig>[] conditions;

    /** The expiration values of the conditions. */
    public int[] expires;

    /** Bit field for the set of {@link #WAITING}, {@link #REZZED} and {@link #SPLIT}. */
    public byte flags;

    /**
     * @param memberId the member slot to constrain this object to
     */
    public Status (int memberId)
    {
        super(memberId);
    }

    /**
     * Empty constructor for deserialization.
     */
    public Status ()
    {
    }

    /**
     * Sets or clears a flag parameter.
     */
    public void set (int flag, boolean value)
    {
        // Flags share one byte, so only the low eight bits of a flag take effect; for example
        // set(SPLIT, false) turns flags 7 into 3.
        flags = (byte) (value ? (flags | flag) : (flags & ~flag));
    }

    /**
     * Checks if the specified flag has been set.
     */
    public boolean isSet (int flag)
    {
        return (flags & flag) != 0;
    }
}
