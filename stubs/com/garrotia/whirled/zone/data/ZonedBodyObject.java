// Stand-in for a body that knows which zone it is in, written from this project's callers.
package com.garrotia.whirled.zone.data;

public interface ZonedBodyObject
{
    /** The qualified id of the zone the body is in, or 0. */
    int getZoneId ();

    void setZoneId (int zoneId);
}
