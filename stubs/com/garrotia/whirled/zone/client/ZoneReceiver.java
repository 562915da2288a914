// Stand-in: receives the server's forced moves to a zone, written from this project's callers.
package com.garrotia.whirled.zone.client;

import com.garrotia.presents.client.InvocationReceiver;

public interface ZoneReceiver extends InvocationReceiver
{
    void forcedMove (int zoneId, int sceneId);
}
