package com.garrotia.projectx.admin.data;

import com.garrotia.admin.data.ConfigObject;

/**
 * Public server configuration.
 */
public class ServerConfigObject extends ConfigObject
{
    // AUTO-GENERATED: FIELDS START
    /** The field name of the <code>openToPublic</code> field. */
    public static final String OPEN_TO_PUBLIC = "openToPublic";

    /** The field name of the <code>nonAdminsAllowed</code> field. */
    public static final String NON_ADMINS_ALLOWED = "nonAdminsAllowed";

    /** The field name of the <code>maxPerNode</code> field. */
    public static final String MAX_PER_NODE = "maxPerNode";

    /** The field name of the <code>maxPerZoneInstance</code> field. */
    public static final String MAX_PER_ZONE_INSTANCE = "maxPerZoneInstance";

    /** The field name of the <code>baseTicksPerSecond</code> field. */
    public static final String BASE_TICKS_PER_SECOND = "baseTicksPerSecond";

    /** Whether the server is open to the public. */
    public boolean openToPublic = true;

    /** Whether clients that are not admins are allowed at all. */
    public boolean nonAdminsAllowed = true;

    /** The maximum number of players per node. */
    public int maxPerNode = 500;

    /** The maximum number of players per instance of each zone. */
    public int maxPerZoneInstance = 50;

    /** The number of base ticks per second. */
    public int baseTicksPerSecond = 20;
    // AUTO-GENERATED: FIELDS END

    // AUTO-GENERATED: METHODS START
    /**
     * Sets whether the server is open to the public.
     */
    public void setOpenToPublic (boolean value)
    {
        // The old value is read before the change request, which carries both values boxed. The
        // field is written only after the request.
        boolean ovalue = this.openToPublic;
        // The attribute is addressed by this string, so each constant must spell its field name
        // exactly.
        requestAttributeChange(
            OPEN_TO_PUBLIC, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.openToPublic = value;
    }

    /**
     * Sets whether clients that are not admins are allowed at all.
     */
    public void setNonAdminsAllowed (boolean value)
    {
        boolean ovalue = this.nonAdminsAllowed;
        requestAttributeChange(
            NON_ADMINS_ALLOWED, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.nonAdminsAllowed = value;
    }

    /**
     * Sets the maximum number of players per node.
     */
    public void setMaxPerNode (int value)
    {
        // Same order as the other setters: capture the old value, request the change, then store
        // the new value.
        int ovalue = this.maxPerNode;
        requestAttributeChange(
            MAX_PER_NODE, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.maxPerNode = value;
    }

    /**
     * Sets the maximum number of players per instance of each zone.
     */
    public void setMaxPerZoneInstance (int value)
    {
        int ovalue = this.maxPerZoneInstance;
        requestAttributeChange(
            MAX_PER_ZONE_INSTANCE, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.maxPerZoneInstance = value;
    }

    /**
     * Sets the number of base ticks per second.
     */
    public void setBaseTicksPerSecond (int value)
    {
        int ovalue = this.baseTicksPerSecond;
        requestAttributeChange(
            BASE_TICKS_PER_SECOND, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.baseTicksPerSecond = value;
    }
    // AUTO-GENERATED: METHODS END
}
