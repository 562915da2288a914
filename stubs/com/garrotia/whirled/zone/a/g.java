// Short name callers use for the zone service (see ZoneService): a is moveTo; its a_2 is the
// short name of the move listener, whose a methods are the moveSucceeded ones, d is
// moveRequiresServerSwitch and aq is requestFailed.
package com.garrotia.whirled.zone.a;

import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.whirled.data.SceneModel;
import com.garrotia.whirled.data.SceneUpdate;
import com.garrotia.whirled.zone.client.ZoneService;
import com.garrotia.whirled.zone.data.ZoneSummary;

public interface g extends ZoneService
{
    public interface a_2 extends ZoneService.ZoneMoveListener
    {
        void a (int placeId, PlaceConfig config, ZoneSummary summary);

        void a (int placeId, PlaceConfig config, ZoneSummary summary, SceneUpdate[] updates);

        void a (int placeId, PlaceConfig config, ZoneSummary summary, SceneModel model);

        void d (String hostname, int[] ports);

        void aq (String cause);

        default void moveSucceeded (int placeId, PlaceConfig config, ZoneSummary summary)
        {
            a(placeId, config, summary);
        }

        default void moveSucceededWithUpdates (int placeId, PlaceConfig config,
            ZoneSummary summary, SceneUpdate[] updates)
        {
            a(placeId, config, summary, updates);
        }

        default void moveSucceededWithScene (int placeId, PlaceConfig config,
            ZoneSummary summary, SceneModel model)
        {
            a(placeId, config, summary, model);
        }

        default void moveRequiresServerSwitch (String hostname, int[] ports)
        {
            d(hostname, ports);
        }

        default void requestFailed (String cause)
        {
            aq(cause);
        }
    }

    void a (int zoneId, int sceneId, int version, a_2 listener);
}
