package com.garrotia.projectx.dungeon.server;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.samskivert.jdbc.RepositoryUnit;
import com.samskivert.jdbc.WriteOnlyUnit;
import com.samskivert.util.Calendars;
import com.samskivert.util.IntMap;
import com.samskivert.util.IntMaps;
import com.samskivert.util.Interval;
import com.samskivert.util.Invoker;
import com.samskivert.util.ObserverList;
import com.samskivert.util.StringUtil;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.Log;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateProgress;
import com.garrotia.projectx.dungeon.server.data.GateData;
import com.garrotia.projectx.dungeon.server.persist.DailyMineralsRecord;
import com.garrotia.projectx.dungeon.server.persist.DungeonRepository;
import com.garrotia.projectx.dungeon.server.persist.GateProgressRecord;
import com.garrotia.projectx.dungeon.server.persist.LevelRecord;
import com.garrotia.projectx.dungeon.server.persist.RandomLevelDataRecord;
import com.garrotia.projectx.dungeon.server.random.RandomLevelData;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.peer.data.PartyInfo;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.ProjectXSceneRegistry;
import com.garrotia.projectx.server.ProjectXZoneManager;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.whirled.zone.data.ZoneSummary;
import com.garrotia.whirled.zone.server.ZoneManager;
import com.garrotia.whirled.zone.util.ZoneUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The dungeon manager is responsible for handling interactions outside of dungeons (i.e. selecting
 * gates to enter).
 */
@Singleton
public class DungeonManager extends ProjectXZoneManager
    implements DungeonCodes
{
    /**
     * Initializes the dungeon manager and all of its subsystems.
     */
    public void init ()
    {
        // load up the random level data
        ImmutableMap.Builder<String, RandomLevelData> builder = ImmutableMap.builder();
        // Built into an immutable map, so getRandomLevelData() can hand out the map itself. A
        // duplicate id makes ImmutableMap.Builder.build() throw, which aborts init.
        for (RandomLevelDataRecord rec : _dungeonrepo.loadRandomLevelDatas()) {
            builder.put(rec.id, rec.data);
        }
        _randomLevelDatas = builder.build();

        // populate the level cache
        for (LevelRecord level : _dungeonrepo.loadLevels()) {
            // Levels are cached once here. A later record with the same levelId replaces an
            // earlier one.
            _levels.put(level.levelId, level);
        }

        // load up the permanent gate configurations from the database
        List<GateData> gates = _dungeonrepo.loadGates();
        for (int ii = 0, nn = gates.size(); ii < nn; ii++) {
            // Each gate's init may already report the gate as shown to observers here, before
            // createGate has put it in _gates.
            createGate(gates.get(ii));
        }

        // we handle resolving all of the level zones
        _zonereg.registerZoneManager((byte)2, this);
        // Resolution requests for both zone types come to resolveZone below.
        _zonereg.registerZoneManager((byte)3, this);

        // every night at 5 minutes after midnight we recompute the number of minerals per floor
        new Interval(_omgr) {
            @Override
            public void expired () {
                updateMineralsPerFloor();
                // Called once directly at startup, then rescheduled for 00:05 of the following
                // day. Whether it runs at 14:00 or at 00:05, the next run is 00:05 tomorrow.
                schedule(Calendars.now().zeroTime().addDays(1).addMinutes(5).toDate());
            }
        }.expired();

        // keep an eye on relevant config properties
        _adminmgr.getDungeonConfigObject().addListener(new AttributeChangeListener() {
            public void attributeChanged (AttributeChangedEvent event) {
                String name = event.getName();
                // Either setting changes the result, so recompute at once instead of waiting for
                // the nightly run.
                if ("dailyMineralFloorPercent".equals(name) ||
                        "mineralsPerFloorOverride".equals(name)) {
                    updateMineralsPerFloor();
                }
            }
        });
    }

    /**
     * Returns a reference to the cached data for the specified level.
     *
     * @param levelId the unique identifier of the level to retrieve.
     *
     * @return the level record for the level in question, or null.
     */
    public LevelRecord getLevelRecord (int levelId)
    {
        return _levels.get(levelId);
    }

    /**
     * Returns a gate by identifier, or <code>null</code> if no such gate exists.
     */
    public Gate getGate (int gateId)
    {
        return _gates.get(gateId);
    }

    /**
     * Returns a gate by internal ID, or <code>null</code> if no such gate exists.
     */
    public Gate getGate (String internalId)
    {
        return _gatesByInternalId.get(internalId);
    }

    /**
     * Returns the random level data with the specified id, if any.
     */
    public RandomLevelData getRandomLevelData (String id)
    {
        return _randomLevelDatas.get(id);
    }

    /**
     * Returns all of the known random level datas.
     */
    public Map<String, RandomLevelData> getRandomLevelData ()
    {
        // The map is immutable, so callers cannot change it.
        return _randomLevelDatas;
    }

    /**
     * Returns a reference to all the gates registered with the manager.
     */
    public Collection<Gate> getGates ()
    {
        return _gates.values();
    }

    /**
     * Returns a reference to all the gates that can currently be visited.
     */
    public List<Gate> getVisibleGates ()
    {
        // This is the live list that gateShown and gateHidden change, not a snapshot.
        return _visibleGates;
    }

    /**
     * Used to be notified when gates are updated, shown, and hidden.
     */
    public static interface GateObserver
    {
        /** Called when a gate produces a resolvable floor. */
        public void gateShown (Gate gate);

        /** Called when a visible gate has been updated. */
        public void gateUpdated (Gate gate);

        /** Called when a gate ceased to produce a resolvable floor. */
        public void gateHidden (Gate gate);
    }

    /**
     * Adds a gate observer.
     */
    public void addGateObserver (GateObserver observer)
    {
        _gateObservers.add(observer);
    }

    /**
     * Removes a gate observer.
     */
    public void removeGateObserver (GateObserver observer)
    {
        _gateObservers.remove(observer);
    }

    /**
     * Creates a test gate for the specified player.
     */
    public void createTestGate (Name creator, int gateId, int sceneId, int depthOffset)
    {
        // create pretend gate data for the gate in question
        GateData data = new GateData() {
            @Override
            public Class<? extends Gate> getGateClass () {
                // createGate instantiates this class through the injector. It removes itself once
                // it has no party.
                return TestGate.class;
            }
        };
        data.setGateId(gateId);
        // A gateId of -7 gives "#7" in the name.
        data.setName(MessageBundle.taint(creator + "'s Gate (#" + (-gateId) + ")"));
        data.setDescription(MessageBundle.taint(""));
        data.setIcon("pawn");
        data.setColorizations(new ColorizationConfig[0]);
        data.setTokens(9);
        GateData.Constant wheel = new GateData.Constant();
        GateData.Test wedge = new GateData.Test();
        wedge.setSceneId(sceneId);
        wedge.setDepthOffset(depthOffset);
        wheel.setWedges(new GateData.Wedge[] { wedge });
        // The one wedge gets a length of 2π, which is 6.2831855f as a float.
        wheel.setLengths(new float[] { 6.2831855f });
        data.setWheels(new GateData.Wheel[] { wheel });

        // create the fake gate from the fake data
        createGate(data);
    }

    /**
     * Creates a gate from persistent configuration data.
     */
    public Gate createGate (GateData data)
    {
        // If the injector fails, the failure is logged, nothing is registered and the caller gets
        // null.
        Gate gate = getInstance(data.getGateClass());
        if (gate != null) {
            gate.init(data);
            // A gate whose id is already present replaces the earlier entry in _gates.
            _gates.put(data.getGateId(), gate);
            String iid = data.getInternalId();
            // Gates with a blank internal id are not indexed, so getGate(String) cannot find them.
            if (!StringUtil.isBlank(iid)) {
                _gatesByInternalId.put(iid, gate);
            }
        }
        return gate;
    }

    /**
     * Returns the party with the specified oid or <code>null</code> if no such party exists.
     */
    public Party getParty (int partyOid)
    {
        return _parties.get(partyOid);
    }

    /**
     * Returns a list of all parties on this manager.
     */
    public Collection<Party> getParties ()
    {
        return _parties.values();
    }

    /**
     * Returns the number of minerals embedded in each floor once they have been regenerated.
     */
    public int getMineralsPerFloor ()
    {
        return _mineralsPerFloor;
    }

    /**
     * Initializes a player's gate progress information.
     */
    public void initPlayer (PlayerObject player, List<GateProgressRecord> gateProgress)
    {
        for (int ii = 0, nn = gateProgress.size(); ii < nn; ii++) {
            GateProgressRecord progress = gateProgress.get(ii);
            player.addToGateProgress(new GateProgress(progress.gateId, progress.flags));
        }
    }

    /**
     * Sets a gate progress flag for the specified player.
     */
    public void setGateProgressFlag (
        final PlayerObject plobj, final int gateId, int flag, boolean value)
    {
        // An unchanged flag means no event and no database write.
        if (plobj.hasGateProgress(gateId, flag) == value) {
            return;
        }
        plobj.setGateProgress(gateId, flag, value);

        // Read after the set and on this thread, so the unit writes the gate's whole flag word as
        // it stands now, not just the one flag.
        final int flags = plobj.getGateProgressFlags(gateId);
        _invoker.postUnit(new WriteOnlyUnit("setGateProgressFlag") {
            public void invokePersist () {
                _dungeonrepo.setGateProgress(plobj.knightId, gateId, flags);
            }
        });
    }

    // documentation inherited from interface ZoneProvider
    public void resolveZone (int zoneId, ZoneManager.ResolutionListener listener)
    {
        int levelId = ZoneUtil.zoneId(zoneId);
        // see if this is the test level: we know nothing of this
        if (levelId == 0) {
            // Level 0 gets a bare summary named Test and needs no LevelRecord.
            ZoneSummary summary = new ZoneSummary();
            summary.zoneId = zoneId;
            summary.name = new Name(MessageBundle.taint("Test"));
            listener.zoneWasResolved(summary);
            return;
        }

        LevelRecord level = _levels.get(levelId);
        if (level == null) {
            // Unknown level ids fail resolution instead of yielding a summary.
            listener.zoneFailedToResolve(zoneId, new Exception("No such level: " + levelId));
        } else {
            // for now we only need basic data on the level
            listener.zoneWasResolved(level.createZoneSummary());
        }
    }

    @Override // documentation inherited from interface ZoneProvider
    public String ratifyBodyEntry (BodyObject body, int zoneId)
    {
        // a player may only enter the zone of their party's current floor
        Party party = Party.getParty((PlayerObject)body);
        // Null allows entry. Players with no party, or whose party floor is in another zone, get
        // "m.access_denied". The body is assumed to be a PlayerObject.
        return (party != null && party.getFloor().zoneId == zoneId) ? null : "m.access_denied";
    }

    /**
     * Creates an instance of the specified class by way of the injector.
     *
     * @return the instance or <code>null</code> if the instance could not be created.
     */
    protected <T> T getInstance (Class<? extends T> clazz)
    {
        try {
            // Any exception is logged and turned into null, so callers must check the result.
            return _injector.getInstance(clazz);
        } catch (Exception e) {
            Log.log.warning("Failed to create instance.", "class", clazz, e);
            return null;
        }
    }

    /**
     * Called by gates to notify us that they are visible.
     */
    protected void gateShown (final Gate gate)
    {
        // The visible list, the admin server object's gates and the observers are updated in that
        // order. setVisible calls this only on a real change, so entries are not duplicated.
        _visibleGates.add(gate);
        _adminmgr.getServerObject().addToGates(gate.getSummary());
        _gateObservers.apply(new ObserverList.ObserverOp<GateObserver>() {
            public boolean apply (GateObserver observer) {
                observer.gateShown(gate);
                return true;
            }
        });
    }

    /**
     * Called by gates to notify us that they are currently visible but have been updated.
     */
    protected void gateUpdated (final Gate gate)
    {
        _adminmgr.getServerObject().updateGates(gate.getSummary());
        _gateObservers.apply(new ObserverList.ObserverOp<GateObserver>() {
            public boolean apply (GateObserver observer) {
                observer.gateUpdated(gate);
                return true;
            }
        });
    }

    /**
     * Called by gates to notify us that they are now hidden.
     */
    protected void gateHidden (final Gate gate)
    {
        _visibleGates.remove(gate);
        // The entry is removed by the key of the gate's current summary.
        _adminmgr.getServerObject().removeFromGates(gate.getSummary().getKey());
        _gateObservers.apply(new ObserverList.ObserverOp<GateObserver>() {
            public boolean apply (GateObserver observer) {
                observer.gateHidden(gate);
                return true;
            }
        });
    }

    /**
     * Called by gates to notify us that they are going to be "removed" (unregistered) from the
     * dungeon manager.
     */
    protected void gateRemoved (Gate gate)
    {
        // clear the gate from our caches
        GateData data = gate.getData();
        // Only the id maps are cleared here. The visible list is left to gateHidden, so callers
        // hide the gate first, as Gate.remove and TestGate.checkEmpty do.
        _gates.remove(data.getGateId());
        String iid = data.getInternalId();
        if (!StringUtil.isBlank(iid)) {
            _gatesByInternalId.remove(iid);
        }
    }

    /**
     * Called when a gate has created a party.
     */
    protected void partyCreated (Party party)
    {
        // Keyed by the party object's oid, the same key that getParty and partyDestroyed use.
        _parties.put(party.getPartyObject().getOid(), party);
    }

    /**
     * Called when a gate has dissolved a party.
     */
    protected void partyDestroyed (Party party)
    {
        _parties.remove(party.getPartyObject().getOid());
    }

    /**
     * Computes the number of minerals in each floor based on the average number of minerals
     * generated daily.
     */
    protected void updateMineralsPerFloor ()
    {
        // if there is an override installed, do just that
        int override = _adminmgr.getDungeonConfigObject().mineralsPerFloorOverride;
        // A positive override wins outright and skips the database. Zero or less falls through to
        // the computed average.
        if (override > 0) {
            _mineralsPerFloor = override;
            return;
        }

        // otherwise we need to figure up a constant number of minerals per floor based on the
        // average number of minerals found daily
        _invoker.postUnit(new RepositoryUnit("updateMineralsPerFloor") {
            public void invokePersist () {
                // Runs on the invoker thread. handleSuccess then applies the result back on the
                // main thread.
                List<DailyMineralsRecord> records = _dungeonrepo.loadDailyMinerals();
                int nrecords = records.size();
                if (nrecords == 0) {
                    // if we have no data to go on, just use a default
                    _averageDailyMinerals = 100;
                    return;
                }
                int total = 0;
                for (int ii = 0; ii < nrecords; ii++) {
                    total += records.get(ii).getMinerals().size();
                }
                // Integer average: 250 minerals over 3 records gives 83.
                _averageDailyMinerals = (total / nrecords);
            }
            public void handleSuccess () {
                // The configured percent times the average, rounded, never below 10. For example,
                // 0.05 × 83 = 4.15 rounds to 4 and is raised to 10, while 0.2 × 83 = 16.6 gives
                // 17.
                _mineralsPerFloor = Math.max(10, Math.round(
                    _adminmgr.getDungeonConfigObject().dailyMineralFloorPercent *
                        _averageDailyMinerals));
            }
            // Written on the invoker thread and read in handleSuccess.
            protected int _averageDailyMinerals;
        });
    }

    /** Used for test gates and levels. */
    protected static class TestGate extends Gate
    {
        @Override
        public void partyRemoved (String nodeName, PartyInfo info)
        {
            super.partyRemoved(nodeName, info);
            // Any party leaving may be the last one, so check at once.
            checkEmpty();
        }

        @Override
        protected void didInit ()
        {
            super.didInit();
            // The first check comes 5 seconds after init, then one every 60 seconds. A gate that
            // has no party by the first check is removed.
            _remover = new Interval(_omgr) {
                @Override public void expired () {
                    checkEmpty();
                }
            };
            // check every minute
            _remover.schedule(5000L, 60*1000L);
        }

        @Override
        public void partyShutdown (Party party)
        {
            super.partyShutdown(party);
            checkEmpty();
        }

        protected void checkEmpty ()
        {
            // The order matters: stop the timer, hide the gate so gateHidden runs, unregister it,
            // then free the reserved scene.
            if (_peermgr.getPartyCount(getGateId()) == 0) {
                _remover.cancel();
                setVisible(false);
                _dungeonmgr.gateRemoved(this);
                // reclaim the test scene we have reserved
                GateData.Wheel wheel = _data.getWheels()[0];
                GateData.Test test = (GateData.Test)wheel.getWedges()[0];
                _scenereg.clearTestScene(test.getSceneId());
            }
        }

        protected Interval _remover;

        @Inject protected ProjectXPeerManager _peermgr;
        @Inject protected ProjectXSceneRegistry _scenereg;
    }

    /** The gates we know about. */
    protected IntMap<Gate> _gates = IntMaps.newHashIntMap();

    /** Our levels. */
    protected IntMap<LevelRecord> _levels = IntMaps.newHashIntMap();

    /** Gates that have a resolvable floor and can be visited. */
    protected List<Gate> _visibleGates = Lists.newArrayList();

    /** Parties that we host. */
    protected IntMap<Party> _parties = IntMaps.newHashIntMap();

    /** Gates by internal ID. */
    protected Map<String, Gate> _gatesByInternalId = Maps.newHashMap();

    /** Random level datas by ID. */
    protected Map<String, RandomLevelData> _randomLevelDatas;

    /** Observers of gate events. */
    protected ObserverList<GateObserver> _gateObservers = ObserverList.newFastUnsafe();

    /** The number of minerals in each floor. */
    protected int _mineralsPerFloor = 10;

    @Inject protected Injector _injector;
    @Inject protected @MainInvoker Invoker _invoker;
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected KnightManager _knightmgr;
    @Inject protected ProjectXAdminManager _adminmgr;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected ProjectXSceneRegistry _scenereg;
    @Inject protected DungeonRepository _dungeonrepo;
    @Inject protected ItemManager _itemmgr;
}
