// Stand-in for the manager of a type of zone, written from this project's callers.
package com.garrotia.whirled.zone.server;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.whirled.zone.data.ZoneSummary;

public interface ZoneManager
{
    /** Hears whether a zone resolved. */
    public interface ResolutionListener
    {
        void zoneWasResolved (ZoneSummary summary);

        void zoneFailedToResolve (int zoneId, Exception reason);
    }

    void resolveZone (int zoneId, ResolutionListener listener);

    /** Returns null if the body may enter the zone, else the reason it may not. */
    String ratifyBodyEntry (BodyObject body, int zoneId);

    /** Returns null if the body may leave its zone, else the reason it may not. */
    String ratifyBodyExit (BodyObject body);

    void bodyDidEnterZone (BodyObject body, int zoneId);
}
