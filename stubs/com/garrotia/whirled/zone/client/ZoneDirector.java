// Stand-in for the client's director of the zone the user occupies, written from this
// project's callers.
package com.garrotia.whirled.zone.client;

import com.samskivert.util.ResultListener;

import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.presents.client.BasicDirector;
import com.garrotia.whirled.data.SceneModel;
import com.garrotia.whirled.data.SceneUpdate;
import com.garrotia.whirled.zone.util.ZoneUtil;
import com.garrotia.whirled.client.SceneDirector;
import com.garrotia.whirled.util.WhirledContext;
import com.garrotia.whirled.zone.data.ZoneSummary;

public class ZoneDirector extends BasicDirector
{
    public ZoneDirector (WhirledContext ctx, SceneDirector scdir)
    {
        super(ctx);
        _wctx = ctx;
        _scdir = scdir;
    }

    public void addZoneObserver (ZoneObserver observer)
    {
        _observers.add(observer);
    }

    /** The short name callers use for {@link #addZoneObserver}. */
    public void a (ZoneObserver observer)
    {
        addZoneObserver(observer);
    }

    /** Asks to move to the given zone and scene. */
    public boolean moveTo (int zoneId, int sceneId)
    {
        return moveTo(zoneId, sceneId, null);
    }

    /** Asks to move to the given zone and scene; the listener hears how it ended. */
    public boolean moveTo (int zoneId, int sceneId, final ResultListener<PlaceConfig> rl)
    {
        // This stub always sends the request and returns true, and its observers are never told of
        // a zone change. The library's director can decline to start a move and tells observers
        // when the user's zone changes.
        _wctx.getClient().requireService(ZoneService.class).moveTo(zoneId, sceneId, 0,
            new ZoneService.ZoneMoveListener() {
                public void moveSucceeded (int placeId, PlaceConfig config, ZoneSummary summary) {
                    _summary = summary;
                    if (rl != null) {
                        rl.requestCompleted(config);
                    }
                }
                public void moveSucceededWithUpdates (int placeId, PlaceConfig config,
                    ZoneSummary summary, SceneUpdate[] updates) {
                    moveSucceeded(placeId, config, summary);
                }
                public void moveSucceededWithScene (int placeId, PlaceConfig config,
                    ZoneSummary summary, SceneModel model) {
                    moveSucceeded(placeId, config, summary);
                }
                public void moveRequiresServerSwitch (String hostname, int[] ports) {
                    requestFailed("m.server_switch");
                }
                public void requestFailed (String cause) {
                    if (rl != null) {
                        rl.requestFailed(new Exception(cause));
                    }
                }
            });
        return true;
    }

    /** The type's own id of the zone the user occupies, or -1. */
    public int zb ()
    {
        return (_summary == null) ? -1 : ZoneUtil.zoneId(_summary.zoneId);
    }

    /** The summary of the zone the user occupies, or null. */
    public ZoneSummary getZoneSummary ()
    {
        return _summary;
    }

    protected WhirledContext _wctx;
    protected SceneDirector _scdir;
    protected ZoneSummary _summary;
    /** The zone the user occupied before the present one. */
    protected int _previousZoneId;
    protected java.util.List<ZoneObserver> _observers = new java.util.ArrayList<ZoneObserver>();
}
