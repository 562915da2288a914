package com.garrotia.projectx.client;

import com.samskivert.util.ResultListener;
import com.garrotia.crowd.client.LocationAdapter;
import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.whirled.zone.client.ZoneDirector;
import com.garrotia.whirled.zone.util.ZoneUtil;

/**
 * A specialized zone director that postpones moves if a download is in progress.
 */
public class ProjectXZoneDirector extends ZoneDirector
    implements ServerSwitchReceiver
{
    /**
     * Creates a new zone director and prepares it for operation.
     */
    public ProjectXZoneDirector (ProjectXContext ctx)
    {
        super(ctx, ctx.getSceneDirector());

        // save the context reference
        _ctx = ctx;

        // register our server switch receiver
        _ctx.getClient().getInvocationDirector().
            registerReceiver(new ServerSwitchDecoder(this));
    }

    /**
     * Controls whether moving to new places is postponed.
     */
    public void setPostponeMove (boolean postpone)
    {
        // Repeated calls with the same value are ignored, so the observer is never added or
        // removed twice.
        if (_postponeMove == postpone) {
            return;
        }
        _postponeMove = postpone;
        if (postpone) {
            _ctx.getLocationDirector().addLocationObserver(_postponer);
            // Starting a new postponement discards any destination left over from an earlier one.
            _postponedZoneId = 0;
            _postponedSceneId = 0;
            _postponedHostname = null;

            // log the getdown status
            ProjectXApp.GetdownStatus status = _ctx.getApp().getGetdownStatus();
            if (status != null) {
                Client client = _ctx.getClient();
                client.requireService(EventLogService.class).postTutorialGetdownStatus(
                    status.percent, status.remaining);
            }

        } else {
            _ctx.getLocationDirector().removeLocationObserver(_postponer);
            // A pending server switch takes precedence over a zone move, and a zone move over a
            // bare scene move; only one of them is carried out.
            if (_postponedHostname != null) {
                _ctx.getApp().switchServers(_postponedHostname, _postponedPorts,
                    _postponedDatagramPorts);

            } else if (_postponedZoneId > 0) {
                moveTo(_postponedZoneId, _postponedSceneId);

            } else if (_postponedSceneId > 0) {
                _ctx.getSceneDirector().moveTo(_postponedSceneId);
            }
        }
    }

    // from ServerSwitchReceiver
    public void forcedServerSwitch (String hostname, int[] ports, int[] datagramPorts)
    {
        // treat the forced switch as leaving the scene
        _ctx.getSceneDirector().didLeaveScene();

        // if we're not postponing the move, we can do it now
        if (!_postponeMove) {
            // The scene is treated as left before switching, whether the switch happens now or
            // later.
            _ctx.getApp().switchServers(hostname, ports, datagramPorts);

        } else {
            // Only the most recent forced switch is kept; a later moveTo or location change clears
            // the hostname and replaces it.
            _postponedHostname = hostname;
            _postponedPorts = ports;
            _postponedDatagramPorts = datagramPorts;
        }
    }

    @Override // from ZoneDirector
    protected void clientObjectUpdated (Client client)
    {
        super.clientObjectUpdated(client);

        // clear the zone summary when we leave a zone, remembering the zone we left
        _ctx.getPlayerObject().addListener(new AttributeChangeListener() {
            public void attributeChanged (AttributeChangedEvent event) {
                if (event.getName().equals("zoneId")) {
                    // A zone id of zero or less means the player has left the zone; the summary's
                    // zone is kept as the previous zone before the summary is dropped.
                    if (event.getIntValue() <= 0) {
                        if (_summary != null) {
                            _previousZoneId = _summary.zoneId;
                        }
                        _summary = null;
                    }
                }
            }
        });
    }

    @Override // documentation inherited
    public boolean moveTo (int zoneId, int sceneId, ResultListener<PlaceConfig> rl)
    {
        // if we're currently postponing our move, just update our postponed destination
        if (_postponeMove) {
            _postponedZoneId = zoneId;
            _postponedSceneId = sceneId;
            _postponedHostname = null;
            return false;

        } else {
            ProjectXApp app = _ctx.getApp();
            // Moves into zones of type 3 are allowed while a download is in progress; every other
            // zone waits until the download window reports it is finished.
            if (app.getGetdownStatus() != null && ZoneUtil.zoneType(zoneId) != 3) {
                setPostponeMove(true);
                _postponedZoneId = zoneId;
                _postponedSceneId = sceneId;
                _postponedHostname = null;

                // display the getdown window
                app.setView(new GetdownWindow(_ctx) {
                    public void getdownFinished () {
                        setPostponeMove(false);
                    }
                });
                // Returns false because the move is deferred, not performed, so the result
                // listener is not called here.
                return false;
            }
            return super.moveTo(zoneId, sceneId, rl);
        }
    }

    /** Updates the destination when the location is changing. */
    protected LocationAdapter _postponer = new LocationAdapter() {
        public boolean locationMayChange (int placeId) {
            _postponedZoneId = 0;
            _postponedSceneId = placeId;
            _postponedHostname = null;
            // Vetoes the location change and records the place as a bare scene move to replay once
            // postponement ends.
            return false;
        }
    };

    /**
     * Returns the id of the guild whose hall the player is in, or zero if not in a guild hall.
     */
    public int getHallGuildId ()
    {
        int zoneId = _ctx.getPlayerObject().zoneId;
        return (ZoneUtil.zoneType(zoneId) == 4) ? ZoneUtil.zoneId(zoneId) : 0;
    }

    /** The application context. */
    protected ProjectXContext _ctx;

    /** Are we currently postponing our move? */
    protected boolean _postponeMove;

    /** Postponed destination zone ID, if any. */
    protected int _postponedZoneId;

    /** Postponed scene ID. */
    protected int _postponedSceneId;

    /** A postponed hostname for a forced server switch request. */
    protected String _postponedHostname;

    /** A postponed list of ports for a forced server switch request. */
    protected int[] _postponedPorts;

    /** A postponed list of datagram ports for a forced server switch request. */
    protected int[] _postponedDatagramPorts;
}
