// Short name callers use for a zone observer that ignores what it isn't told to handle: a is
// zoneDidChange.
package com.garrotia.whirled.zone.a;

import com.garrotia.whirled.zone.client.ZoneObserver;
import com.garrotia.whirled.zone.data.ZoneSummary;

public class e implements ZoneObserver
{
    public void a (ZoneSummary summary)
    {
    }

    public void zoneDidChange (ZoneSummary summary)
    {
        a(summary);
    }
}
