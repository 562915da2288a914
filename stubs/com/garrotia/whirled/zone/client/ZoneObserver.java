// Stand-in: hears of the user's moves between zones, written from this project's callers.
package com.garrotia.whirled.zone.client;

import com.garrotia.whirled.zone.data.ZoneSummary;

public interface ZoneObserver
{
    void zoneDidChange (ZoneSummary summary);
}
