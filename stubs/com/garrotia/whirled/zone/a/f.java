// Short name callers use for a zone receiver (see ZoneReceiver): ad is forcedMove.
package com.garrotia.whirled.zone.a;

import com.garrotia.whirled.zone.client.ZoneReceiver;

public interface f extends ZoneReceiver
{
    void ad (int zoneId, int sceneId);

    default void forcedMove (int zoneId, int sceneId)
    {
        ad(zoneId, sceneId);
    }
}
