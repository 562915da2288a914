package com.garrotia.projectx.data;

import com.garrotia.opengl.gui.y;

/**
 * Qualified zone ids used by the client.
 */
public interface ZoneIds
{
    /** The id of zone five. */
    public static final int ZONE_ID_FIVE = y.qualifyZoneId((byte)5, 0);

    /** The id of zone six. */
    public static final int ZONE_ID_SIX = y.qualifyZoneId((byte)6, 0);
}
