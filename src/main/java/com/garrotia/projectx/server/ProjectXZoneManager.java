package com.garrotia.projectx.server;

import com.google.inject.Inject;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.whirled.zone.data.ZoneSummary;
import com.garrotia.whirled.zone.server.ZoneManager;

import java.util.Collection;

/**
 * Project X-specific base implementation of the zone manager.
 */
public abstract class ProjectXZoneManager
    implements ZoneManager
{
    // from interface ZoneManager
    public void resolveZones (String partialName, Collection<ZoneSummary> results)
    {
        // do nothing by default
    }

    // from interface ZoneManager
    public String ratifyBodyEntry (BodyObject body, int zoneId)
    {
        // do nothing by default
        return null;
    }

    // from interface ZoneManager
    public String ratifyBodyExit (BodyObject body)
    {
        // do nothing by default
        return null;
    }

    // from interface ZoneManager
    public void bodyDidEnterZone (BodyObject body, int zoneId)
    {
        // do nothing by default
    }

    /** The zone registry. */
    @Inject protected ProjectXZoneRegistry _zonereg;
}
