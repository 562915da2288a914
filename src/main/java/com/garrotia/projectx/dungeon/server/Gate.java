package com.garrotia.projectx.dungeon.server;

import com.google.common.collect.Multiset;
import com.google.inject.Inject;
import com.samskivert.jdbc.WriteOnlyUnit;
import com.samskivert.util.Interval;
import com.samskivert.util.Invoker;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.server.data.GateData;
import com.garrotia.projectx.dungeon.server.data.RotatingGateData;
import com.garrotia.projectx.dungeon.server.persist.DungeonRepository;
import com.garrotia.projectx.item.data.Mineral;
import com.garrotia.whirled.zone.util.ZoneUtil;

/**
 * Controls access to dungeon levels or other places.
 */
public class Gate extends LevelPartyHost
{
    /**
     * Describes an area of the world.
     */
    public static class Floor
    {
        /** The name of this floor. */
        public final String name;

        /** The translated name of this floor. */
        public final String translatedName;

        /** The internal identifier of this floor. */
        public final String internalId;

        /** The zone identifier of this floor. */
        public final int zoneId;

        /** For dungeons, this is the default scene to which to send players. */
        public final int defaultSceneId;

        /** The depth offset at which to place the local party colony. */
        public final int depthOffset;

        /** The number of match seconds for this floor. */
        public final int matchSeconds;

        /** Indicates that this floor is a lobby. */
        public final boolean lobby;

        /** Indicates whether this floor is free. */
        public final boolean free;

        /** Indicates whether access to this floor is restricted. */
        public final boolean restricted;

        public Floor (
            String name, String tname, String iid, int level, int scene, int depthOffset,
            int matchSeconds) {
            // Not a lobby, not free and not restricted.
            this(name, tname, iid, level, scene, depthOffset, matchSeconds, false);
        }

        public Floor (
            String name, String tname, String iid, int level, int scene, int depthOffset,
            int matchSeconds, boolean lobby) {
            // A lobby is also free, and restricted is always false here.
            this(name, tname, iid, level, scene, depthOffset, matchSeconds, lobby, lobby, false);
        }

        public Floor (
            String name, String tname, String iid, int level, int scene, int depthOffset,
            int matchSeconds, boolean lobby, boolean free, boolean restricted) {
            this.name = name;
            this.translatedName = tname;
            this.internalId = iid;
            this.zoneId = level;
            this.defaultSceneId = scene;
            this.depthOffset = depthOffset;
            this.matchSeconds = matchSeconds;
            this.lobby = lobby;
            this.free = free;
            this.restricted = restricted;
        }

        /**
         * Returns the index of the wedge that generated this floor.
         */
        public int getWedgeIndex ()
        {
            return _wedgeIndex;
        }

        /**
         * Indicates whether parties created for this floor should be dissolved upon exit.
         */
        public boolean dissolvesParty ()
        {
            // True only for zones of type 1.
            return (ZoneUtil.zoneType(zoneId) == 1);
        }

        /** The index of the wedge that generated this floor. */
        protected int _wedgeIndex;
    }

    /**
     * Initializes this gate.
     */
    public void init (GateData data)
    {
        // Fields are set before didInit so subclasses can read _data. updateVisible comes last and
        // may already call gateShown before DungeonManager has put this gate in its maps.
        _gateId = data.getGateId();
        _data = data;
        _summary = data.createSummary(_injector);
        didInit();
        updateVisible();
    }

    /**
     * Returns the gate's gate data.
     */
    public GateData getData ()
    {
        return _data;
    }

    /**
     * Returns the gate's gate summary.
     */
    public GateSummary getSummary ()
    {
        return _summary;
    }

    /**
     * Returns whether this gate currently produces a visitable floor.
     */
    public boolean isVisible ()
    {
        return _visible;
    }

    /**
     * Returns the floor resolved from the wheel with the specified index, at the specified
     * position, or <code>null</code> if the specified wheel does not exist.
     */
    public Floor resolveFloor (int index, float position)
    {
        GateData.Wheel[] wheels = _data.getWheels();
        // Only an index past the end gives null. A negative index throws.
        if ( index >= wheels.length ) {
            return null;
        }
        GateData.Wheel wheel = wheels[index];
        // The wedge depends on the current time as well as the position, so the same position can
        // resolve to different floors over time.
        int widx = wheel.getWedgeIndex(position, System.currentTimeMillis());
        Floor floor = wheel.getWedges()[widx].resolve(_injector);
        floor._wedgeIndex = widx;
        return floor;
    }

    /**
     * Updates this gates data and summary, notifying the manager if we are visible.
     */
    public void update (GateData data)
    {
        // update our data and summary
        _data = data;
        _summary =  data.createSummary(_injector);

        // update our visibility and notify the manager of changes
        updateVisible();
        // If this update made the gate visible, setVisible has already sent gateShown, and
        // gateUpdated follows as well.
        if (_visible) {
            _dungeonmgr.gateUpdated(this);
        }
    }

    /**
     * Permanently removes this gate.
     */
    public void remove ()
    {
        // no longer worry about visibility
        if (_visibilityInterval != null) {
            // Cancel first so a pending recheck cannot make a removed gate visible again.
            _visibilityInterval.cancel();
        }

        // if we're visible, we need to remove ourselves and notify the manager
        setVisible(false);
        // Hidden before unregistering, since gateRemoved does not touch the visible list.
        _dungeonmgr.gateRemoved(this);
    }

    /**
     * Called when a party is rewarded with loot for completing this gate's level.
     */
    public void lootGranted (
        final int crowns, final float heat, final Multiset<Mineral> minerals)
    {
        // The write runs on the invoker thread, off the main thread.
        _invoker.postUnit(new WriteOnlyUnit("lootGranted") {
            public void invokePersist () {
                persistGrantedLoot(crowns, heat, minerals);
            }
        });
    }

    /**
     * Writes out any loot provided.
     */
    protected void persistGrantedLoot (final int crowns, final float heat,
        final Multiset<Mineral> minerals)
    {
        // Only minerals are written here. They feed the daily totals that DungeonManager averages
        // into minerals per floor.
        if (!minerals.isEmpty()) {
            _dungeonrepo.addToDailyMinerals(minerals);
        }
    }

    // documentation inherited from LevelPartyHost
    public String which ()
    {
        return "[gateId=" + _gateId + ", name=" + _data.getName() + "]";
    }

    @Override // documentation inherited from LevelPartyHost
    public int getEnergy (int segment)
    {
        return _adminmgr.getServerObject().getElevatorCost(
            segment, _summary.isSet(4));
    }

    @Override // documentation inherited from LevelPartyHost
    protected void initParty (Party party)
    {
        party.setGate(this);
    }

    @Override // documentation inherited from LevelPartyHost
    protected GateSummary getGateSummary ()
    {
        return _summary;
    }

    @Override // documentation inherited from LevelPartyHost
    protected int getGateId ()
    {
        return _gateId;
    }

    /**
     * Initializes subclasses.
     */
    protected void didInit ()
    {
        // nothing by default
    }

    /**
     * Checks whether we currently produce a visitable floor, notifies the manager of any change
     * and schedules a later check for when this may change.
     */
    protected void updateVisible ()
    {
        // Only one recheck may be pending, so the old one is dropped before a new one may be
        // scheduled.
        if (_visibilityInterval != null) {
            _visibilityInterval.cancel();
        }

        // if we have no wheels, or we are rotating with a countdown timer, we are always visible
        GateData.Wheel[] wheels = _data.getWheels();
        if (wheels == null || wheels.length == 0 ||
            (_data instanceof RotatingGateData && ((RotatingGateData)_data).getCountdown() > 0)) {
            setVisible(true);
            return;
        }

        // find our current visibility based on the position of the first wheel
        GateData.Wheel first = wheels[0];
        // Visibility is judged from the first wheel only.
        final float position = first.getRelativePosition(0f, System.currentTimeMillis());
        setVisible(first.getWedge(position).isResolvable());

        // schedule a recheck of our visibility when it changes
        long delay = first.getResolvableUpdateDelay(position);
        // A delay of Long.MAX_VALUE means resolvability never changes, so no recheck is scheduled.
        // Each recheck calls updateVisible again, which schedules the next one.
        if (delay < Long.MAX_VALUE) {
            _visibilityInterval = _omgr.newInterval(new Runnable() {
                public void run () {
                    updateVisible();
                }
            });
            _visibilityInterval.schedule(delay);
        }
    }

    /**
     * Sets the gate's visible state, notifying the dungeon manager as needed.
     */
    protected void setVisible (boolean visible)
    {
        // Notifies only on a change, so DungeonManager never adds a gate to its visible list
        // twice.
        if (_visible != visible) {
            _visible = visible;
            if (_visible) {
                _dungeonmgr.gateShown(this);
            } else {
                _dungeonmgr.gateHidden(this);
            }
        }
    }

    /** The gate's unique identifier. */
    protected int _gateId;

    /** The gate's configuration data. */
    protected GateData _data;

    /** The gate's summary data. */
    protected GateSummary _summary;

    /** Tracks whether we are currently visible. */
    protected boolean _visible;

    /** Tracks the interval that will next check our visibility. */
    protected Interval _visibilityInterval;

    @Inject protected @MainInvoker Invoker _invoker;
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected DungeonRepository _dungeonrepo;
    @Inject protected ProjectXAdminManager _adminmgr;
}
