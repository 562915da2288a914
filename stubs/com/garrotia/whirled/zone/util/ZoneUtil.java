// Stand-in for the zone id helpers, written from this project's callers: a qualified zone id
// holds the zone type in its top byte and the type's own zone id below it.
package com.garrotia.whirled.zone.util;

public class ZoneUtil
{
    public static int qualifyZoneId (byte zoneType, int zoneId)
    {
        return (zoneType << 24) | (zoneId & 0xFFFFFF);
    }

    public static byte zoneType (int qualifiedZoneId)
    {
        return (byte)(qualifiedZoneId >> 24);
    }

    public static int zoneId (int qualifiedZoneId)
    {
        return qualifiedZoneId & 0xFFFFFF;
    }
}
