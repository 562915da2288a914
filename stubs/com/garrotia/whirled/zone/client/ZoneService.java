// Stand-in for the service that moves a body between zones, written from this project's
// callers.
package com.garrotia.whirled.zone.client;

import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.whirled.data.SceneModel;
import com.garrotia.whirled.data.SceneUpdate;
import com.garrotia.whirled.zone.data.ZoneSummary;

public interface ZoneService extends InvocationService<ClientObject>
{
    /** Hears how a move to another zone ended. */
    public interface ZoneMoveListener extends InvocationService.InvocationListener
    {
        void moveSucceeded (int placeId, PlaceConfig config, ZoneSummary summary);

        void moveSucceededWithUpdates (int placeId, PlaceConfig config, ZoneSummary summary,
            SceneUpdate[] updates);

        void moveSucceededWithScene (int placeId, PlaceConfig config, ZoneSummary summary,
            SceneModel model);

        void moveRequiresServerSwitch (String hostname, int[] ports);
    }

    void moveTo (int zoneId, int sceneId, int version, ZoneMoveListener listener);
}
