package com.garrotia.projectx.town.server;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.EnumMultiset;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.primitives.Floats;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.samskivert.jdbc.RepositoryUnit;
import com.samskivert.jdbc.WriteOnlyUnit;
import com.samskivert.util.CollectionUtil;
import com.samskivert.util.HashIntSet;
import com.samskivert.util.IntListUtil;
import com.samskivert.util.IntMap;
import com.samskivert.util.IntMaps;
import com.samskivert.util.Interator;
import com.samskivert.util.Interval;
import com.samskivert.util.Invoker;
import com.samskivert.util.ObserverList;
import com.samskivert.util.QuickSort;
import com.samskivert.util.RandomUtil;
import com.samskivert.util.Randoms;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.peer.server.PeerManager;
import com.garrotia.presents.peer.server.PeerNode;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.server.DungeonManager;
import com.garrotia.projectx.dungeon.server.Gate;
import com.garrotia.projectx.dungeon.server.RotatingGate;
import com.garrotia.projectx.dungeon.server.data.GateData;
import com.garrotia.projectx.dungeon.server.data.RotatingGateData;
import com.garrotia.projectx.dungeon.server.data.Theme;
import com.garrotia.projectx.dungeon.server.persist.CellRecipeRecord;
import com.garrotia.projectx.dungeon.server.persist.DungeonRepository;
import com.garrotia.projectx.dungeon.server.persist.PresetRecord;
import com.garrotia.projectx.item.data.Alloy;
import com.garrotia.projectx.item.data.Mineral;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.server.InstancedZoneManager;
import com.garrotia.projectx.server.PlayerLocal;
import com.garrotia.projectx.server.ProjectXEventLogger;
import com.garrotia.projectx.server.ProjectXSceneRegistry;
import com.garrotia.projectx.town.Log;
import com.garrotia.projectx.town.data.TownSummary;
import com.garrotia.projectx.town.server.persist.TownRecord;
import com.garrotia.projectx.town.server.persist.TownRepository;
import com.garrotia.projectx.util.MultisetUtil;
import com.garrotia.projectx.util.ProjectXUtil;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.MessageManager;
import com.garrotia.whirled.zone.data.ZoneSummary;
import com.garrotia.whirled.zone.server.ZoneManager;
import com.garrotia.whirled.zone.util.ZoneUtil;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Singleton
public class TownManager extends InstancedZoneManager
    implements ProjectXPeerManager.LeadNodeObserver
{
    /**
     * Notified when a town's rotating gates change.
     */
    public interface GateObserver 
    {
        /**
         * Called when a town's gates are updated.
         */
        public void gatesUpdated (int townId);
    }
    
    /**
     * Updates the state of the active gates.
     */
    public static class GatesUpdatedAction extends PeerManager.NodeAction
    {
        /**
         * Creates a new action to execute on the peers.
         */
        public GatesUpdatedAction (GateData[] added, GateData[] updated, int[] removed)
        {
            _added = added;
            _updated = updated;
            _removed = removed;
        }
     
        public GatesUpdatedAction () {}
        
        // from PeerManager.NodeAction
        public boolean isApplicable (NodeObject nodeobj)
        {
            return true;
        }
        
        @Override // from NodeAction
        protected void execute ()
        {
            HashIntSet townIds = new HashIntSet();
            
            for (GateData data : _added) {
                // must check because we could get this from a dungeon peer 
                Gate gate = _dungeonmgr.getGate(data.getGateId());
                if (gate == null) {
                    _dungeonmgr.createGate(data);
                    townIds.add(data.getSourceId());
                } else {
                    Log.log.warning("Tried to create gate that already exists.",
                        "gateId", data.getGateId());
                }
            }
            
            for (GateData data : _updated) {
                Gate gate = _dungeonmgr.getGate(data.getGateId());
                if (gate != null) {
                    gate.update(data);
                    townIds.add(data.getSourceId());
                } else {
                    Log.log.warning("Missing gate to update.", "gateId", data.getGateId());
                }
            }
            
            for (int gateId : _removed) {
                Gate gate = _dungeonmgr.getGate(gateId);
                if (gate != null) {
                    gate.remove();
                    // The source id is read after removal, so the town that owned the gate still
                    // gets notified.
                    townIds.add(gate.getData().getSourceId());
                } else { 
                    Log.log.warning("Missing gate to remove.", "gateId", gateId);
                }
            }
            
            for (Interator it = townIds.interator(); it.hasNext(); ) {
                int townId = it.nextInt();
                // Detached gates have source id 0, so they have no town to notify.
                if (townId > 0) {
                    _townmgr.gatesUpdated(townId);
                }
            }
        }
        
        protected transient @Inject DungeonManager _dungeonmgr;
        protected transient @Inject TownManager _townmgr;
        protected GateData[] _added, _updated;
        protected int[] _removed;
    }
    
    public void init ()
    {
        // load and cache all of our town records
        List<TownRecord> trecs = _townrepo.loadTowns();
        _records = trecs.toArray(new TownRecord[trecs.size()]);
        _weights = new int[_records.length];
        for (int ii = 0; ii < _records.length; ii++) {
            TownRecord town = _records[ii];
            _towns.put(town.townId, town);
            _internalIdMap.put(town.internalId, town);
            TownSummary summary = town.createTownSummary();
            
            // get the town id of the tutorial town
            if (summary.isSet(1)) {
                _tutorialTownId = town.townId;
            }
            
            // build a list of weights used when picking the starting zone for a player.
            _weights[ii] = _records[ii].starterWeight;
            
            _adminmgr.getServerObject().addToTowns(summary);
        }
        
        // load up all of the dungeon presets
        List<PresetRecord> presets = _dungeonrepo.loadPresets();
        
        // extract the dungeon floor pieces
        for (int ii = presets.size() - 1; ii >= 0; ii--) {
            PresetRecord preset = presets.get(ii);
            if ("floor_pieces".equals(preset.name)) {
                _floorPieces = preset.wheels;
                presets.remove(ii);
            }
        }
        
        // extract the dungeons and themed presets
        Predicate<PresetRecord> isDungeon = new Predicate<PresetRecord>() {
            public boolean apply (PresetRecord rec) {
                return rec.dungeon;
            }
        };
        _dungeons = Maps.uniqueIndex(Iterables.filter(presets, isDungeon), PresetRecord.TO_NAME);
        ImmutableListMultimap.Builder<Theme, PresetRecord> presetBuilder =
            ImmutableListMultimap.builder();
        for (PresetRecord preset : Iterables.filter(presets, Predicates.not(isDungeon))) {
            for (Theme theme : preset.themes) {
                presetBuilder.put(theme, preset);
            }
        }
        _presets = presetBuilder.build();
        
        // extract the cell recipes
        List<CellRecipeRecord> recipes = _dungeonrepo.loadCellRecipes();
        ImmutableListMultimap.Builder<Theme, CellRecipeRecord> recipeBuilder =
            ImmutableListMultimap.builder();
        ImmutableList.Builder<CellRecipeRecord> randomRecipeBuilder = ImmutableList.builder();
        for (int ii = recipes.size() - 1; ii >= 0; ii--) {
            CellRecipeRecord recipe = recipes.get(ii);
            // Recipes with no level are disabled. Recipes with no themes go into the pool used by
            // random floors.
            if (recipe.level == null) {
                Log.log.debug("Skipping disabled cell recipe", "recipe", recipe);
                recipes.remove(ii);
            } else if (recipe.themes.isEmpty()) {
                randomRecipeBuilder.add(recipe);
            } else {
                for (Theme theme : recipe.themes) {
                    recipeBuilder.put(theme, recipe);
                }
            }
        }
        _recipes = recipeBuilder.build();
        _randomRecipes = randomRecipeBuilder.build();
        
        // Register the Town manager as a handler for town zones
        _zonereg.registerZoneManager((byte)1, this);
        
        // wait a bit before initializing the rotating gates
        _omgr.newInterval(new Runnable() {
            public void run () {
                if (_peermgr.isLeadNode()) {
                    initRotatingGates();
                }
                
                _peermgr.addLeadNodeObserver(TownManager.this);
                _adminmgr.getDungeonConfigObject().addListener(new AttributeChangeListener() {
                    public void attributeChanged (AttributeChangedEvent ace) {
                        if ("gateIntervalDivisor".equals(ace.getName())) {
                            gateIntervalDivisorChanged();
                        }
                    }
                });
            }
        }).schedule(60000L);
    }
    
    /**
     * Returns the town summary for the specified town or null if no town exists with that id.
     */
    public TownSummary getTownSummary (int townId)
    {
        TownRecord rec = getTownRecord(townId);
        return (rec == null) ? null : rec.createTownSummary();
    }

    /**
     * Returns the town record for the specified town or null if no town exists with that id.
     */
    public TownRecord getTownRecord (int townId)
    {
        return _towns.get(townId);
    }
    
    public TownRecord getTopParentTownRecord (int townId)
    {
        TownRecord trec = getTownRecord(townId);
        // Follows the parent links until it reaches a town with no parent. An unknown id along the
        // chain gives a NullPointerException.
        while (trec.parentTownId != 0) {
            trec = getTownRecord(trec.parentTownId);
        }
        return trec;
    }
    
    /**
     * Returns the town record for the specified town's internal identifier, or null if no town
     * exists with that id.
     */
    public TownRecord getTownRecord (String internalId)
    {
        return _internalIdMap.get(internalId);
    }
    
    /**
     * Returns the core town id of the tutorial.
     */
    public int getTutorialTownId ()
    {
        return _tutorialTownId;
    }
    
    /**
     * Returns a randomly picked starter town id.
     */
    public int getStarterTownId ()
    {
        // pick a random weighted index.
        return _records[RandomUtil.getWeightedIndex(_weights)].townId;
    }
    
    /**
     * Returns a list of the town's rotating gates, ordered from oldest to newest.
     */
    public List<RotatingGate> getRotatingGates (int townId)
    {
        return getRotatingGates(townId, true);
    }
    
    /**
     * Returns a list of the town's rotating gates, ordered from oldest to newest. 
     */
    public List<RotatingGate> getRotatingGates (int townId, boolean inherit)
    {
        if (inherit) {
            // By default the root town's gates are used, so child towns share their parent's
            // rotation.
            townId = _adminmgr.getServerObject().getRootTownId(townId);
        }
        List<RotatingGate> gates = _rotatingGates.get(townId);
        // The cache is built lazily from the dungeon manager's live gates. It is cleared per town
        // in gatesUpdated.
        if (gates == null) {
            _rotatingGates.put(townId, gates = Lists.newArrayList());
            for (Gate gate : _dungeonmgr.getGates()) {
                if (gate instanceof RotatingGate && gate.getData().getSourceId() == townId) {
                    gates.add((RotatingGate)gate);
                }
            }
        }
        // Gate ids are assumed to increase as gates are created, so sorting by id gives
        // oldest-first order. The list is cached by town until gatesUpdated clears it.
        QuickSort.sort(gates, GATE_ID_COMP);
        return gates;
    }
    
    /**
     * Looks up a dungeon by name.
     *
     * @return the {@link PresetRecord} instance for the named dungeon, or null if no such dungeon
     * could be found.
     */
    public PresetRecord getDungeon (String name)
    {
        return _dungeons.get(name);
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
     * Moves the specified player into the default scene of the specified town.
     *
     * @return the result of the move, or an error string identifying the problem.
     */
    public String moveToTown (PlayerObject plobj, String internalId)
    {
        return moveToTown(plobj, internalId, -1, null);
    }
    
    /**
     * Moves the specified player into the specified town, to its default scene if sceneId is -1.
     *
     * @return the result of the move, or an error string identifying the problem.
     */
    public String moveToTown (PlayerObject plobj, String internalId, int sceneId, Object portalKey)
    {
        // look up the specified town
        for (TownRecord record : _records) {
            if (record.internalId.equals(internalId)) {
                // got the target town, extract the info and move to the scene
                int zoneId = record.getQualifiedZoneId(); 
                if (zoneId == plobj.zoneId) {
                    return "m.already_in_town";
                }
                
                if (sceneId == -1) {
                    sceneId = record.defaultSceneId;
                }
                
                // Only the portal-key form of moveBody receives the key. Otherwise the player goes
                // to the scene's default entry.
                return portalKey != null ?
                    _zonereg.moveBody(plobj, zoneId, sceneId, portalKey) :
                        _zonereg.moveBody(plobj, zoneId, sceneId);
            }
        }

        return "m.town_does_not_exist";
    }
    
    // from ZoneManager
    public void resolveZone (int zoneId, ZoneManager.ResolutionListener listener)
    {
        int townId = ZoneUtil.zoneId(zoneId);
        TownRecord town = _towns.get(townId);
        if (town == null) {
            listener.zoneFailedToResolve(zoneId, new Exception("No such town: " + townId));
        } else {
            listener.zoneWasResolved(town.createZoneSummary());
        }
    }
        
    // from interface LeadNodeObserver
    public void leadNodeChanged (PeerNode leadNode)
    {
        // with no lead node, reload the rotation times and schedule the intervals here
        if (leadNode == null) {
            // Loading runs on the invoker thread, and the cached records are changed only in
            // handleSuccess, on the main thread.
            _invoker.postUnit(new RepositoryUnit("leadNodeChanged") {
                public void invokePersist ()
                    throws Exception
                {
                    _nrecords = _townrepo.loadTowns();
                }
                public void handleSuccess ()
                {
                    int nn = _nrecords.size();
                    for (int ii = 0; ii < nn; ii++) {
                        TownRecord nrecord = _nrecords.get(ii);
                        TownRecord orecord = _towns.get(nrecord.townId);
                        orecord.lastRotation = nrecord.lastRotation;
                    }
                    
                    scheduleGateIntervals();
                }
                protected List<TownRecord> _nrecords;
            });
        } else {
            // Another node is now the lead and runs the rotation, so the local timers stop.
            cancelGateIntervals();
        }
    }
    
    @Override // from ZoneProvider
    public void resolveZones (String partialName, Collection<ZoneSummary> results)
    {
        MessageBundle msgs = _msgmgr.getBundle("town");
        for (TownRecord record : _records) {
            // TODO: cache translations of town names
            if (msgs.xlate(record.name).toLowerCase().contains(partialName)) {
                results.add(record.createZoneSummary());
            }
        }
    }
    
    @Override // from ZoneManager
    public void bodyDidEnterZone (BodyObject body, int zoneId)
    {
        // update the player's location
        TownRecord town = _towns.get(ZoneUtil.zoneId(zoneId));
        PlayerObject plobj = (PlayerObject)body;
        
        // if it isn't changing, just return now
        if (plobj.lastPermanentZoneId == zoneId &&
            plobj.lastPermanentSceneId == town.defaultSceneId) {
            return;
        }
        
        // All three fields change in one transaction, so clients see a single combined update.
        plobj.startTransaction();
        try {
            plobj.setLastPermanentZoneId(zoneId);
            plobj.setLastPermanentSceneId(town.defaultSceneId);
            plobj.setLastPermanentName(MessageBundle.qualify("town", town.name));
        } finally {
            plobj.commitTransaction();
        }
    }
    
    @Override // from InstancedZoneManager
    public void playerRemoved (ProjectXSceneRegistry.Instance instance, PlayerObject player, 
        int seconds)
    {
        player.getLocal(PlayerLocal.class).secondsInTown += seconds;
    }
    
    @Override // from InstancedZoneManager
    public void instanceBecameEmpty (ProjectXSceneRegistry.Instance instance)
    {
        // nothing
    }
    
    /**
     * Initializes or updates the initial rotating gates.
     */
    protected void initRotatingGates ()
    {
        // reconcile the current rotating gates with the configuration
        @SuppressWarnings("unchecked") List<RotatingGateData>[] gates =
            (List<RotatingGateData>[])new List[_records.length];
        for (int ii = 0; ii < gates.length; ii++) {
            gates[ii] = getRotatingGateData(_records[ii].townId);
        }
        
        // filter out orphaned gates
        List<Integer> orphanIds = Lists.newArrayList();
        for (Gate gate : _dungeonmgr.getGates()) {
            // Rotating gates whose source town no longer exists are deleted, including gates
            // already detached by rotation, whose source id is 0.
            if (gate instanceof RotatingGate && !_towns.containsKey(gate.getData().getSourceId())) {
                orphanIds.add(gate.getData().getGateId());
            }
        }
        
        // get the core race percentage
        final float coreRacePercent = _adminmgr.getDungeonConfigObject().gateCoreRacePercent;
        
        // update the gates in the database
        _invoker.postUnit(new RepositoryUnit("initRotatingGates") {
            @Override 
            public void invokePersist () {
                for (int ii = 0; ii < _records.length; ii++) {
                    TownRecord town = _records[ii];
                    List<RotatingGateData> list = gates[ii];
                    
                    // remove superfluous gates
                    while (list.size() > town.gateSlots) {
                        int gateId = list.remove(0).getGateId();
                        Log.log.info("Removing superfluous rotating gate.", "town", town.name,
                            "gateId", gateId);
                        _dungeonrepo.deleteGate(gateId);
                        _removed.add(gateId);
                    }
                    
                    // add new ones
                    while (list.size() < town.gateSlots) {
                        int size = list.size();
                        Log.log.info("Adding initial rotating gate.", "town", town.name,
                            "position", size);
                        RotatingGateData gate = createGate(town, list, coreRacePercent);
                        // Initial gates are spread out so that their countdowns look as if earlier
                        // rotations had already run. With 4 slots, the gate at position 0 loses 3
                        // from its countdown and the last one loses 0. Gates whose countdown
                        // reaches 0 or below start active.
                        int ncountdown = gate.getCountdown() - town.gateSlots + size + 1;
                        if (ncountdown <= 0) {
                            gate.setCountdown(0);
                            gate.setSourcePortal("from_gate_" + size);
                            activateGate(gate, list);
                        } else {
                            gate.setCountdown(ncountdown);
                        }
                        list.add(gate);
                        _dungeonrepo.insertGate(gate);
                        _added.add(gate);
                    }
                }
                
                // remove orphans
                int nn = orphanIds.size();
                for (int ii = 0; ii < nn; ii++) {
                    Integer gateId = orphanIds.get(ii);
                    Log.log.info("Removing orphaned rotating gate.", "gateId", gateId);
                    _dungeonrepo.deleteGate(gateId);
                    _removed.add(gateId);
                }
            }
            @Override 
            public void handleSuccess () {
                _peermgr.invokeNodeAction(new GatesUpdatedAction(
                    _added.toArray(new GateData[_added.size()]), new GateData[0],
                    IntListUtil.unbox(_removed)));
                scheduleGateIntervals();
            }
            protected List<GateData> _added = Lists.newArrayList();
            protected List<Integer> _removed = Lists.newArrayList();
        });
    }
    
    /**
     * Sets up the rotation and tray intervals for the rotating gates.
     */
    protected void scheduleGateIntervals ()
    {
        final long now = System.currentTimeMillis();
        for (TownRecord town : _records) {
            if (town.gateSlots == 0) {
                // skip towns that don't have rotating gates
                continue;
            }
            final TownRecord ftown = town;
            Interval interval = new Interval(_omgr) {
                @Override public void expired () {
                    updateGatesTrays(ftown, this);
                }
            };
            _gateIntervals.add(interval);
            
            // if we missed an iteration, perform it now
            long reference = town.getAdjustedReferenceTime(now);
            long previousRotation = getActionTime(reference, town.rotationInterval, now, false);
            // If the stored last rotation is older than the most recent boundary, a rotation was
            // missed, so it runs now. The expired path then schedules the next one.
            if (town.lastRotation.getTime() < previousRotation) {
                interval.expired();
            } else {
                scheduleNextGateInterval(town, interval, now);
            }
        }
    }
    
    /**
     * Cancels the existing gate intervals.
     */
    protected void cancelGateIntervals ()
    {
        int nn = _gateIntervals.size();
        for (int ii = 0; ii < nn; ii++) {
            _gateIntervals.get(ii).cancel();
        }
        _gateIntervals.clear();
    }
    
    /**
     * Called when the gate interval divisor is changed.
     */
    protected void gateIntervalDivisorChanged ()
    {
        if (_peermgr.isLeadNode()) {
            cancelGateIntervals();
            scheduleGateIntervals();
        }
    }
    
    /**
     * Drops the mineral buckets and then rotates the town's gates if due.
     */
    protected void updateGatesTrays (final TownRecord town, final Interval interval)
    {
        _invoker.postUnit(new WriteOnlyUnit("DropBuckets") {
            @Override
            public void invokePersist () throws Exception {
                _dungeonrepo.dropBuckets();
            }
        });
        
        updateGatesRotation(town, interval);
    }
    
    /**
     * Creates and inserts a new rotating gate for the specified town, rotating the oldest gate out
     * of the database and updating the rotation counts.
     */
    protected void updateGatesRotation (final TownRecord town, final Interval interval)
    {
        // if we've already rotated since the previous rotation time, just schedule the next one
        final long time = System.currentTimeMillis();
        long reference = town.getAdjustedReferenceTime(time);
        long previousRotation = getActionTime(reference, town.rotationInterval, time, false);
        // If a rotation has already happened since the last scheduled boundary, for example on
        // another node or before a restart, the work is not repeated. This method is also called
        // on the tray timer, and in that case it only reschedules.
        if (town.lastRotation.getTime() >= previousRotation) {
            scheduleNextGateInterval(town, interval, time);
            return;
        }
        
        final List<RotatingGateData> gates = getRotatingGateData(town.townId);
        
        // get the core race percentage
        final float coreRacePercent = _adminmgr.getDungeonConfigObject().gateCoreRacePercent;
        
        // update the gates in the database
        _invoker.postUnit(new RepositoryUnit("rotateGates:" + town.name) {
            public void invokePersist () {
                Log.log.info("Performing gate rotation.", "town", town.name);

                // copy and remove the oldest gate, detach it from the town, and update
                RotatingGateData oldest = (RotatingGateData)gates.remove(0).clone();
                oldest.setSourceId(0);
                oldest.setTokens(oldest.getTokens() | 1);
                oldest.setFlags(oldest.getFlags() | 8);
                _dungeonrepo.updateGate(oldest);
                _updated.add(oldest);
                
                // decrement remaining countdowns and activate newly active gates as needed
                for (int ii = 0, size = gates.size(); ii < size; ii++) {
                    RotatingGateData ngate = (RotatingGateData)gates.get(ii).clone();
                    int ncountdown = ngate.getCountdown() - 1;
                    // A countdown that is already 0 stays at 0. Only a gate that reaches 0 on this
                    // rotation is activated, using the older gates before it as the preset
                    // history.
                    if (ncountdown >= 0) {
                        ngate.setCountdown(ncountdown);
                        if (ncountdown == 0) {
                            activateGate(ngate, gates.subList(0, ii));
                        }
                    }
                    // Every active gate gets its portal renumbered to match its new position after
                    // the oldest gate is removed.
                    if (ncountdown <= 0) {
                        ngate.setSourcePortal("from_gate_" + ii);
                    }
                    _dungeonrepo.updateGate(ngate);
                    _updated.add(ngate);
                }
                
                // create the new gate
                _dungeonrepo.insertGate(_added = createGate(town, gates, coreRacePercent));
                
                _townrepo.updateLastRotation(town.townId, time);
            }
            public void handleSuccess () {
                town.lastRotation = new Timestamp(time);
                _peermgr.invokeNodeAction(new GatesUpdatedAction(
                    new GateData[] { _added }, _updated.toArray(new GateData[_updated.size()]),
                    new int[0]));
                scheduleNextGateInterval(town, interval, time);
            }            
            protected List<GateData> _updated = Lists.newArrayList();
            protected GateData _added;
        });
    }
    
    /**
     * Schedules the next interval for the provided town/interval, checking the current
     * rotation/tray update times.
     */
    protected void scheduleNextGateInterval (TownRecord town, Interval interval, long now)
    {
        // don't continue the cycle if we've been removed
        if (!_gateIntervals.contains(interval)) {
            return;
        }
        
        long reference = town.getAdjustedReferenceTime(now);
        long earliest = getActionTime(reference, town.rotationInterval, now, true);
        // One interval serves both rotation and tray drops, so it fires at whichever comes first.
        // Every firing drops buckets.
        earliest = Math.min(earliest, getActionTime(reference, town.trayInterval, now, true));
        interval.schedule(earliest - now);
    }
    
    /**
     * Returns the rotating gate entries for the specified town.
     */
    protected List<RotatingGateData> getRotatingGateData (int townId)
    {
        List<RotatingGate> gates = getRotatingGates(townId, false);
        List<RotatingGateData> data = Lists.newArrayListWithCapacity(gates.size());
        for (int ii = 0, nn = gates.size(); ii < nn; ii++) {
            data.add((RotatingGateData)gates.get(ii).getData());
        }
        return data;
    }

    /**
     * Creates a new rotating gate.
     *
     * @param existing the list of existing gates, in oldest-first order
     */
    protected RotatingGateData createGate (TownRecord town, List<RotatingGateData> existing,
        float coreRacePercent)
    {
        // find unused icons and colors
        Set<String> icons = Sets.newHashSet(town.gateIcons);
        Set<TownRecord.GateColor> colors = Sets.newHashSet(town.gateColors);
        for (int ii = 0, nn = existing.size(); ii < nn; ii++) {
            RotatingGateData data = existing.get(ii);
            icons.remove(data.getIcon());
            // The color name is passed as null on the assumption that GateColor equality ignores
            // the name. Otherwise nothing would be removed here.
            colors.remove(new TownRecord.GateColor(null, data.getColorizations()));
        }

        // collect the dungeons used by the three most recent gates
        Multiset<String> usedDungeons = HashMultiset.create();
        // Only the three newest gates count, since existing is ordered oldest first.
        for (RotatingGateData data : Iterables.limit(Lists.reverse(existing), 3)) {
            usedDungeons.addAll(Collections2.filter(data.getDungeons(), Predicates.notNull()));
        }
        
        // create the basic gate info
        RotatingGateData gate = RotatingGateData.createDormant();
        if (icons.isEmpty()) {
            Log.log.warning("No unused icon available for rotating gate.", "town", town.name);
        } else {
            gate.setIcon(RandomUtil.pickRandom(icons));
        }
        String cname = "red";
        if (colors.isEmpty()) {
            Log.log.warning("No unused color available for rotating gate.", "town", town.name);
            gate.setColorizations(new ColorizationConfig[0]);
        } else {
            TownRecord.GateColor color = RandomUtil.pickRandom(colors);
            cname = color.name;
            gate.setColorizations(color.colorizations);
        }
        gate.setName(MessageBundle.qualify("town",
            MessageBundle.compose("m.rotating_gate_name", "m." + cname, "m." + gate.getIcon())));
        gate.setInternalId("");
        gate.setDescription(MessageBundle.taint(""));
        gate.setDepth(0);
        // The upper bound is exclusive, so adding 1 makes maxDormancy reachable.
        gate.setCountdown(RandomUtil.getInRange(town.minDormancy, town.maxDormancy + 1));
        int esize = existing.size();
        // Each new gate gets a priority one above the newest existing gate, starting from
        // BASE_GATE_PRIORITY.
        gate.setPriority(esize == 0 ? BASE_GATE_PRIORITY : existing.get(esize - 1).getPriority() + 1);
        gate.setSourceId(town.townId);
        
        // create the dungeons at the various subtiers
        createGateDungeons(gate, usedDungeons);
        
        // compute the minerals per floor
        gate.setMineralsPerFloor(_dungeonmgr.getMineralsPerFloor(), coreRacePercent);
            
        return gate;
    }

    /**
     * Creates the dungeons for the specified gate.
     */
    protected void createGateDungeons (RotatingGateData gate, Multiset<String> usedDungeons)
    {
        // get the dungeons that could be visible on the gate, in arbitrary order
        Set<PresetRecord> required = Sets.newHashSet(
            Maps.filterKeys(_dungeons, Predicates.not(Predicates.in(usedDungeons))).values());
        
        // don't have too many unseen dungeons prior to the 3 most recently used ones
        final int ACTIVE_GATES = 4;
        // This caps how many dungeons a gate shows at about a quarter of all dungeons. The cap
        // goes up by one when the backlog would otherwise build up and the last three gates
        // already used three full quotas.
        int maxDungeons = _dungeons.size() / ACTIVE_GATES;
        if (required.size() > maxDungeons && usedDungeons.elementSet().size() >= 3 * maxDungeons) {
            maxDungeons++;
        }
        
        // put the required dungeons in those subtiers where they fit and fill in the blanks
        List<String> dungeons = Lists.newArrayList();
        int count = 0;
        // Subtiers are filled deepest first, so the deeper subtiers get first pick of dungeons.
        // The list is reversed again afterwards to restore subtier order. A null entry means the
        // subtier is built procedurally.
        for (RotatingGate.SubTier subtier : Lists.reverse(RotatingGate.SUBTIERS)) {
            String dungName = null;
            if (count < maxDungeons) {
                for (Iterator<PresetRecord> it = required.iterator(); it.hasNext(); ) {
                    PresetRecord dungeon = it.next();
                    if (dungeon.subtiers.contains(subtier.id)) {
                        it.remove();
                        dungName = dungeon.name;
                        count++;
                        break;
                    }
                }
            }
            dungeons.add(dungName);
        }
        
        Collections.reverse(dungeons);
        gate.setDungeons(dungeons);
    }

    /**
     * Called when a new set of dungeons has been selected for a gate.
     */
    protected void activateGate (RotatingGateData gate, List<RotatingGateData> previous)
    {
        // use ordering from the gate, which may be a weighted ordering
        Ordering<Mineral> tieBreaker = gate.getMineralOrdering();
        Ordering<Theme> themeOrdering = Theme.orderingFor(tieBreaker);

        // find out which minerals are available in each subtier and which regions should be themed
        List<String> dungeons = gate.getDungeons();
        List<RotatingGate.StratumDistribution> stratums = RotatingGate.getStratums(
            _dungeonrepo.loadBuckets(gate.getGateId()),
            Lists.transform(dungeons, Functions.forPredicate(Predicates.notNull())));
        // Entry SUBTIER_COUNT is taken as the stratum past the last subtier, so getStratums must
        // return SUBTIER_COUNT + 1 entries.
        boolean reachedCore = stratums.get(RotatingGate.SUBTIER_COUNT).floorMinerals.get(0).size() >=
            gate.getMineralsToCore();
        
        // find out what presets have been used recently
        List<Set<String>> previousPresets = Lists.newArrayListWithCapacity(3);
        for (RotatingGateData prevGate : Iterables.limit(Lists.reverse(previous), 3)) {
            previousPresets.add(prevGate.getPresets());
        }
        
        // build each subtier in turn
        List<GateData.Wheel> wheels = Lists.newArrayList();
        List<Theme> themes = Lists.newArrayList();
        Set<String> usedPresets = Sets.newHashSet();
        wheels.add(createWheel(PresetRecord.FloorPiece.LOBBY));
        for (int ii = 0; ii < RotatingGate.SUBTIER_COUNT; ii++) {
            RotatingGate.SubTier subtier = RotatingGate.SUBTIERS.get(ii);
            String dungeon = dungeons.get(ii);
            
            if (dungeon != null) {
                PresetRecord dung = getDungeon(dungeon);
                // The dungeon's own wheels fill the last floors of the subtier, and filler floors
                // come before them. This assumes the dungeon has no more wheels than the subtier
                // has floors.
                int firstDungFloor = subtier.size - dung.wheels.length;
                List<CellRecipeRecord> filler = Collections.emptyList();
                
                // start with some filler content appropriate to the dungeon's themes
                for (Theme theme : themeOrdering.sortedCopy(dung.themes)) {
                    filler = _recipes.get(theme);
                    if (!filler.isEmpty()) {
                        themes.add(theme);
                        break;
                    }
                }
                // When no theme of the dungeon has recipes, the fallback uses every themed recipe
                // and records the first normal theme in the gate's ordering.
                if (filler.isEmpty()) {
                    Log.log.warning("Whoa! Couldn't find filler levels!",
                        "dungeon", dung.name);
                    themes.add(themeOrdering.min(Theme.NORMAL_VALUES));
                    filler = Lists.newArrayList(_recipes.values());
                }

                // use normal wheels with the chosen filler content
                for (int jj = 0; jj < firstDungFloor; jj++) {
                    Randoms rand = Randoms.threadLocal();
                    List<CellRecipeRecord> levels = Lists.newArrayList(filler);
                    rand.shuffle(levels);
                    // Each filler floor keeps between 1 and 3 shuffled recipes, all with equal
                    // score, and alternates direction by floor parity.
                    levels = levels.subList(0, Math.min(levels.size(), rand.getInRange(1, 4)));
                    wheels.add(createWheel(jj % 2 == 0, Lists.newArrayList(Lists.transform(levels,
                        new Function<CellRecipeRecord, RecipeScore>() {
                        public RecipeScore apply (CellRecipeRecord rec) {
                            return new RecipeScore(rec, 1f);
                        }
                    }))));
                }

                // add the final floors as predetermined by the dungeon
                for (int jj = firstDungFloor; jj < subtier.size; jj++) {
                    wheels.add(dung.wheels[jj - firstDungFloor]);
                }
                
            } else {
                buildLevels(gate.getMineralsPerFloor(), subtier, previousPresets, stratums.get(ii),
                    tieBreaker, wheels, themes, usedPresets);
            }
            
            // add the appropriate bit to end the subtier
            PresetRecord.FloorPiece endBit;
            // Even subtiers end in a terminal piece. The last odd subtier ends before the core,
            // and the other odd subtiers end in subtown pieces, SUBTOWN_1 for subtier 1 and
            // SUBTOWN_2 otherwise.
            if (ii % 2 == 0) {
                endBit = PresetRecord.FloorPiece.TERMINAL;
                
            } else if (ii == RotatingGate.SUBTIER_COUNT - 1) {
                endBit = PresetRecord.FloorPiece.PRE_CORE_TERMINAL;
                
            } else {
                endBit = (ii == 1) ? PresetRecord.FloorPiece.SUBTOWN_1 :
                    PresetRecord.FloorPiece.SUBTOWN_2;
            }
            wheels.add(createWheel(endBit));
        }
        
        // log the chosen levels
        List<List<String>> floorNames = Lists.newArrayList();
        for (GateData.Wheel wheel : wheels) {
            List<String> names = Lists.newArrayList();
            for (GateData.Wedge wedge : wheel.getWedges()) {
                names.add(wedge.getLogName(_injector));
            }
            floorNames.add(names);
        }
        _evlog.log(new TownEvent.GateActivated(gate.getGateId(), gate.getName(), floorNames));
        
        gate.setWheels(Iterables.toArray(wheels, GateData.Wheel.class));
        gate.setThemes(themes);
        gate.setPresets(usedPresets);
        gate.setReachedCore(reachedCore);
    }
    
    /**
     * Builds the levels for a subtier.
     *
     * @param previousPresets the names of the presets used by each of the last three gates, if
     * we have that many
     * @param stratum the distribution of minerals and alloys in the subtier
     * @param tieBreaker the ordering used to break ties when there are multiple themes in the
     * subtier
     * @param wheels the list of wheel infos to populate with the built levels
     * @param themes the list of chosen themes, to which the primary theme is added
     * @param usedPresets the set of presets chosen for usage in the levels
     */
    protected void buildLevels (
        final int mineralsPerFloor,
        RotatingGate.SubTier subtier,
        List<Set<String>> previousPresets,
        RotatingGate.StratumDistribution stratum,
        Ordering<Mineral> tieBreaker,
        List<GateData.Wheel> wheels,
        List<Theme> themes,
        Set<String> usedPresets)
    {
        Randoms rand = Randoms.threadLocal();
        
        // determine which theme to use for primary cells
        Multiset<Mineral> allMinerals = CollectionUtil.addAll(
            EnumMultiset.create(Mineral.class), stratum.floorMinerals);
        // Fullness compares the minerals in the subtier with its capacity. Example: 12 minerals
        // over 4 floors at 5 per floor gives 0.6.
        float fullness = (float)allMinerals.size() / (subtier.size * mineralsPerFloor);
        boolean hasBeAlloys = MultisetUtil.any(stratum.alloys, Alloy.BE_VALUES);
        Theme primary;
        // A subtier that is sparsely filled and has no BE alloys tends to get a random unused
        // theme. The lower the fullness, the higher the chance: at fullness 0.25 a random theme is
        // picked 75% of the time. A full subtier always gets the mineral-derived theme.
        if (!hasBeAlloys && fullness < 1f && !rand.getProbability(fullness)) {
            // pick a random theme not yet used
            primary = rand.pick(
                Iterables.filter(Theme.NORMAL_VALUES, Predicates.not(Predicates.in(themes))), null);
            
        } else {
            primary = Theme.primary(subtier.id, RotatingGate.spectrum(allMinerals, stratum.alloys),
                tieBreaker);
        }
        themes.add(primary);
        
        // retrieve recipes and presets
        final List<CellRecipeRecord> recipes = _recipes.get(primary);
        List<PresetRecord> presets = Lists.newArrayList(Iterables.filter(
            _presets.get(primary), new Predicate<PresetRecord>() {
                public boolean apply (PresetRecord record) {
                    // ensure that it hasn't been used and that it fits the subtier
                    return !usedPresets.contains(record.name) && 
                        record.subtiers.contains(subtier.id);
                }
            }));
        
        // keep track of recipes chosen so we can avoid using the same ones back to back
        List<Set<String>> recipesChosen = Lists.newArrayList();
        
        // determine which themes, if any, to use for accent cells
        List<Theme> secondaries = Lists.newArrayList();
        for (Multiset<Mineral> floorMinerals : stratum.floorMinerals) {
            secondaries.add(Theme.secondary(primary, floorMinerals, tieBreaker));
        }
        
        // choose the preset, if any
        PresetPlacement placement;
        if (presets.isEmpty()) {
            placement = null; // no presets in this subtier
            
        } else {
            // find the placement maxima
            List<PresetPlacement> placements = Lists.newArrayList();
            for (PresetRecord preset : presets) {
                // The preset must fit wholly within the subtier. If it is longer than the subtier,
                // maxFloorIdx is negative and no placement is offered for it.
                for (int floorIdx = 0, maxFloorIdx = subtier.size - preset.wheels.length; 
                        floorIdx <= maxFloorIdx; floorIdx++) {
                    // determine the pure score, add 1 for accent theme match or primary key subset
                    float score = 0f;
                    for (int ii = 0; ii < preset.wheels.length; ii++) {
                        if (preset.themes.contains(secondaries.get(floorIdx + ii)) ||
                                primary.family().containsAll(preset.themes)) {
                            score += 1f;
                        }
                    }
                    
                    // adjust score if should avoid
                    score = adjustScoreForPreviousUsage(score, preset.name, previousPresets);
                    
                    // adjust for preset length
                    score /= preset.wheels.length;
                    placements.add(new PresetPlacement(preset, floorIdx, score));
                }
            }
            List<PresetPlacement> maxes = CollectionUtil.maxList(placements);
            
            // pick a preset at random from among the maxima
            placement = Randoms.threadLocal().pick(maxes, null);
            if (placement != null) {
                usedPresets.add(placement.preset.name);
            }
        }
        
        // flag used to allow at most one random floor in the subtier
        boolean randomFloor = false;
        
        // on which floors should the wheels rotate clockwise
        boolean rotateRight = Randoms.threadLocal().getBoolean();
        
        // build all levels between the beginning and end
        for (int floor = 0; floor < subtier.size; floor++) {
            if (placement != null && placement.floorIdx == floor) {
                // fill in preset floors appropriately
                for (int ii = 0; ii < placement.preset.wheels.length; ii++) {
                    GateData.Wheel wheel = placement.preset.wheels[ii];
                    if (wheel instanceof GateData.Constant) {
                        // if this wheel spins the other way from expected
                        GateData.Constant constant = (GateData.Constant)wheel;
                        float vel = constant.getVelocity();
                        // Presets store a fixed direction, so the velocity is flipped whenever its
                        // sign does not match the alternating direction expected for this floor.
                        // This flips the shared preset wheel object itself.
                        if (rotateRight == vel < 0f) {
                            constant.setVelocity(-1f * vel);
                        }
                    }
                    wheels.add(wheel);
                    rotateRight = !rotateRight; // alternate clock/anti-clock each level
                }
                
                // advance past the preset and clear the reference so that we place no more
                floor += placement.preset.wheels.length - 1;
                placement = null;
                
            } else {
                // score the recipes against the floor's minerals and accent theme
                Theme secondary = secondaries.get(floor);
                float[] floorSpec = RotatingGate.getPercentages(stratum.floorMinerals.get(floor));
                List<RecipeScore> recipeScores = Lists.newArrayList();
                for (CellRecipeRecord recipe : recipes) {
                    // randomly skip some recipes
                    if (rand.getProbability(recipe.skip)) {
                        continue;
                    }
                    
                    // compute the difference between the floor spectrum and the recipe's
                    float[] recipeSpec = recipe.getPercentages();
                    float score = 5f;
                    for (int ii = 0; ii < Mineral.COUNT; ii++) {
                        score -= Math.abs(floorSpec[ii] - recipeSpec[ii]);
                    }
                    
                    // add one if the recipe supports the floor's accent theme or the primary theme
                    if (recipe.themes.contains(secondary) || 
                            primary.family().containsAll(recipe.themes)) {
                        score += 1f;
                    }
                    
                    // discount score if used on previous floors
                    score = adjustScoreForPreviousUsage(score, recipe.name, 
                        Lists.reverse(recipesChosen));
                    recipeScores.add(new RecipeScore(recipe, score));
                }
                
                // sort by score descending after reshuffling for equivalent scores
                rand.shuffle(recipeScores);
                // The shuffle runs first so that recipes with equal scores come out in random
                // order after this sort. RecipeScore orders by descending score.
                Collections.sort(recipeScores);
                
                // build at most one random floor, never on the first floor of odd subtiers
                if (!randomFloor && (floor != 0 || subtier.id % 2 == 0) && 
                        rand.getProbability(RANDOM_FLOOR_PROBABILITY)) {
                    // build a random floor with one or two of the top recipes
                    if (recipeScores.size() > 1) {
                        // When the probability is 0.5 this keeps one or two recipes with equal
                        // chance. The themeless random recipes are added to them in
                        // createRandomWheel.
                        int num = rand.getProbability(ADDITIONAL_LEVEL_PROBABILITY) ? 1 : 2;
                        recipeScores = recipeScores.subList(0, num);
                    }
                    wheels.add(createRandomWheel(recipeScores));
                    randomFloor = true;
                
                } else {
                    // choose 1 or worst case MAX_LEVELS_PER_FLOOR
                    int max = Math.min(MAX_LEVELS_PER_FLOOR, recipeScores.size());
                    float prob = SOLO_FLOOR_PROBABILITY;
                    for (int ii = 1; ii <= max; ii++) {
                        // The first extra level is accepted with SOLO_FLOOR_PROBABILITY and each
                        // later one with ADDITIONAL_LEVEL_PROBABILITY. When max is reached the
                        // loop stops, so a floor gets between 1 and max levels. If recipeScores is
                        // empty, max is 0, the loop never runs, and createWheel would fail on the
                        // empty list.
                        if (ii == max || rand.getProbability(prob)) {
                            recipeScores = recipeScores.subList(0, ii);
                            break;
                        }
                        prob = ADDITIONAL_LEVEL_PROBABILITY;
                    }
                    wheels.add(createWheel(rotateRight, recipeScores));
                    rotateRight = !rotateRight;
                }
                
                //  remember the recipes chosen for this floor
                recipesChosen.add(Sets.newHashSet(
                    Iterables.transform(recipeScores, new Function<RecipeScore, String>() {
                        public String apply (RecipeScore score) {
                            return score.recipe.name;
                        }
                    })));
            }
        }
    }
    
    /**
     * Returns the score after adjusting for prior usage in the previous levels.
     */
    protected float adjustScoreForPreviousUsage (float score, String name, List<Set<String>> previous)
    {
        // The lists passed here are ordered most recent first, so the factor grows with age and a
        // more recent reuse costs more.
        int factor = 2;
        for (Set<String> prev : previous) {
            if (prev.contains(name)) {
                // Only the first matching set applies a discount: half the score for the most
                // recent set, a third for the next, and so on. For example, a score of 6 found in
                // the second set becomes 4.
                score -= score * (1f / factor);
                break;
            }
            factor++;
        }
        return score;
    }
    
    /**
     * Creates a wheel from one of the named pieces.
     */
    protected GateData.Wheel createWheel (PresetRecord.FloorPiece piece)
    {
        // Floor pieces are indexed by enum ordinal, so the floor_pieces preset's wheels must
        // follow the FloorPiece declaration order.
        return _floorPieces[piece.ordinal()];
    }
    
    /**
     * Creates a select random wheel.
     */
    protected GateData.Random createRandomWheel (List<RecipeScore> recipes)
    {
        // combine the selected recipes with the themeless random recipes
        GateData.Wedge[] levels = new GateData.Wedge[recipes.size() + _randomRecipes.size()];
        int idx = 0;
        for (RecipeScore recipe : recipes) {
            levels[idx++] = recipe.recipe.level;
        }
        for (CellRecipeRecord rand : _randomRecipes) {
            levels[idx++] = rand.level;
        }
        
        // create the wheel
        GateData.Random wheel = new GateData.Random();
        wheel.setWedges(levels);
        return wheel;
    }

    /**
     * Creates a wheel from a subset of the possible recipes.
     */
    protected GateData.Constant createWheel (boolean right, List<RecipeScore> recipes)
    {
        // vary rotation time between 15 minutes and 15 * number of segments
        final long BASE_DURATION = 15 * 60 * 1000;
        // Wheel speed: the top-scoring recipe contributes 1 to totalLength and each other recipe
        // its score relative to the top one, so one full turn takes 15 minutes per top-equivalent
        // wedge. Example: scores 4 and 2 give totalLength 1.5, totalTime 1,350,000 ms and a
        // velocity of about 0.00465 rad/s.
        GateData.Constant wheel = new GateData.Constant();
        // Recipes must be non-empty and sorted best-first here, because the first entry is taken
        // as the base score before the shuffle further down reorders them.
        float baseScore = recipes.get(0).score;
        float totalLength = 0f;
        for (RecipeScore recipe : recipes) {
            // length scales down in proportion to score
            totalLength += recipe.score / baseScore;
        }
        
        // convert to total rotation time
        long totalTime = (long)(totalLength * BASE_DURATION);
        
        // compute velocity in radians per second
        float scale = (float)(Math.PI * 2) / totalTime;
        // The scale is in radians per millisecond, so multiplying by 1000 gives radians per
        // second. The sign sets the direction: positive for clockwise (right), negative for
        // anticlockwise.
        wheel.setVelocity(scale * (right ? 1000f : -1000f));
        
        // choose wedges and set relative lengths depending on score
        Randoms.threadLocal().shuffle(recipes);
        GateData.Wedge[] levels = new GateData.Wedge[recipes.size()];
        float[] lengths = new float[recipes.size()];
        for (int ii = 0, nn = recipes.size(); ii < nn; ii++) {
            RecipeScore recipe = recipes.get(ii);
            levels[ii] = recipe.recipe.level;
            // Each wedge's angle is its share of totalLength, so the angles always add up to a
            // full turn of 2π. With scores 4 and 2 the wedges get 2π·(1/1.5) and 2π·(0.5/1.5).
            lengths[ii] = (float)(Math.PI * 2) * (recipe.score / baseScore / totalLength);
        }
        
        wheel.setLengths(lengths);
        wheel.setWedges(levels);
        
        return wheel;
    }
    
    /**
     * Called when a town's gates have been updated.
     */
    protected void gatesUpdated (final int townId)
    {
        _rotatingGates.remove(townId);
        _gateObservers.apply(new ObserverList.ObserverOp<GateObserver>() {
            public boolean apply (GateObserver observer) {
                observer.gatesUpdated(townId);
                return true;
            }
        });
    }

    /**
     * Returns the action time relative to now, adjusted for the dungeon gate interval divisor.
     */
    protected long getActionTime (long reference, long interval, long now, boolean next)
    {
        // The divisor shortens the intervals for testing. Values of 0 or below are treated as 1.
        interval /= Math.max(1, _adminmgr.getDungeonConfigObject().gateIntervalDivisor);
        return ProjectXUtil.getActionTime(reference, interval, now, next);
    }
    
    /**
     * Contains a recipe and its computed score.
     */
    protected static class RecipeScore implements Comparable<RecipeScore>
    {
        public CellRecipeRecord recipe;
        public float score;

        public RecipeScore (CellRecipeRecord recipe, float score) {
            this.recipe = recipe;
            this.score = score;
        }
        
        public int compareTo (RecipeScore that) {
            // Arguments are reversed so that natural order is highest score first.
            return Floats.compare(that.score, this.score);
        }
        
        @Override
        public String toString () {
            return Objects.toStringHelper(this)
                .add("recipe", recipe.name)
                .add("score", score)
                .toString();
        }
    }
    
    /**
     * Contains information about a preset placement.
     */
    protected static class PresetPlacement implements Comparable<PresetPlacement>
    {
        public PresetRecord preset;
        public int floorIdx;
        public float score;
            
        public PresetPlacement (PresetRecord preset, int floorIdx, float score) {
            this.preset = preset;
            this.floorIdx = floorIdx;
            this.score = score;
        }
        
        public int compareTo (PresetPlacement that) {
            // Ascending order, so CollectionUtil.maxList collects the highest-scoring placements.
            return Floats.compare(this.score, that.score);
        }
        
        @Override
        public String toString () {
            return Objects.toStringHelper(this)
                    .add("preset", preset.name)
                    .add("floorIdx", floorIdx)
                    .add("score", score)
                    .toString();
        }
    }    
    
    /** The town records, mapped by town id. */
    protected IntMap<TownRecord> _towns = IntMaps.newHashIntMap();
    protected Map<String, TownRecord> _internalIdMap = Maps.newHashMap();
    protected TownRecord[] _records;
    protected int[] _weights;
    
    protected int _tutorialTownId;
    
    protected IntMap<List<RotatingGate>> _rotatingGates = IntMaps.newHashIntMap();
    
    protected List<Interval> _gateIntervals = Lists.newArrayList();
    
    protected ObserverList<GateObserver> _gateObservers = ObserverList.newFastUnsafe();
    
    protected GateData.Wheel[] _floorPieces;
    protected Map<String, PresetRecord> _dungeons;
    protected ListMultimap<Theme, PresetRecord> _presets;
    protected ListMultimap<Theme, CellRecipeRecord> _recipes;
    protected List<CellRecipeRecord> _randomRecipes;
    
    @Inject protected @MainInvoker Invoker _invoker;
    @Inject protected Injector _injector;
    @Inject protected MessageManager _msgmgr;
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected ProjectXAdminManager _adminmgr;
    @Inject protected DungeonManager _dungeonmgr;
    @Inject protected TownRepository _townrepo;
    @Inject protected DungeonRepository _dungeonrepo;
    @Inject protected ProjectXEventLogger _evlog;
    
    protected static final Comparator<RotatingGate> GATE_ID_COMP = new Comparator<RotatingGate>() {
        public int compare (RotatingGate g1, RotatingGate g2) {
            // Comparing by subtraction assumes gate ids are small enough that the difference never
            // overflows.
            return g1.getData().getGateId() - g2.getData().getGateId();
        }
    };
    
    /** The probability of building a random floor. */
    protected static final float RANDOM_FLOOR_PROBABILITY = 1f / 3f;
        
    /** The probability of placing a single level in a normal floor. */
    protected static final float SOLO_FLOOR_PROBABILITY = 0.1f;
        
    /** The probability of adding additional levels on a floor. */
    protected static final float ADDITIONAL_LEVEL_PROBABILITY = 0.5f;
    
    /** Maximum number of levels that can fit on a single floor. */
    protected static final int MAX_LEVELS_PER_FLOOR = 5;
    
    /** The base priority for rotating gates. */
    protected static final int BASE_GATE_PRIORITY = 10000;

    protected static final int DAILY_MINERAL_DAYS = 7;

    protected static final boolean REMOVE_DUPLICATE_LEVELS = true;
}
