// Stand-in for the engine's TudeyZoneRegistry, written from this project's callers: the zone
// registry of a Tudey server.
package com.garrotia.tudey.server;

import com.google.inject.Inject;

import com.garrotia.presents.server.InvocationManager;
import com.garrotia.whirled.zone.server.ZoneRegistry;

public class TudeyZoneRegistry extends ZoneRegistry
{
    @Inject public TudeyZoneRegistry (InvocationManager invmgr)
    {
        super(invmgr);
    }
}
