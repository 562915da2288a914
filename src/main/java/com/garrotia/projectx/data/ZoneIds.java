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

    /** The id of the ready room zone: the kind whose top byte is -1 (see PseudoPlayer). */
    public static final int READY_ROOM_ZONE_ID = y.qualifyZoneId((byte)-1, 0);
}
