package com.garrotia.projectx.server;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.jdbc.RepositoryListenerUnit;
import com.samskivert.util.IntMap;
import com.samskivert.util.IntMaps;
import com.samskivert.util.ObserverList;
import com.samskivert.util.ResultListener;
import com.samskivert.util.ResultListenerList;
import com.garrotia.crowd.chat.data.SpeakMarshaller;
import com.garrotia.crowd.chat.server.SpeakHandler;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.server.PlaceManager;
import com.garrotia.crowd.server.PlaceRegistry;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.projectx.admin.data.DungeonConfigObject;
import com.garrotia.projectx.admin.data.ServerConfigObject;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.config.Persistence;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXSceneConfig;
import com.garrotia.projectx.data.ZoneInstanceObject;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.dungeon.server.random.RandomLevelCreator;
import com.garrotia.projectx.dungeon.server.random.RandomLevelData;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.server.persist.ProjectXSceneRepository;
import com.garrotia.projectx.server.persist.SceneNameRecord;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.server.TudeySceneRegistry;
import com.garrotia.tudey.server.util.SceneTicker;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.MessageManager;
import com.garrotia.whirled.data.Scene;
import com.garrotia.whirled.data.SceneModel;
import com.garrotia.whirled.server.SceneManager;
import com.garrotia.whirled.util.NoSuchSceneException;
import com.garrotia.whirled.util.UpdateList;

import java.util.List;
import java.util.Map;

import static com.garrotia.projectx.Log.log;

/**
 * Handles the management of Tudey scenes.
 */
@Singleton
public class ProjectXSceneRegistry
    extends TudeySceneRegistry
    implements ProjectXCodes
{
    /**
     * Defines an instance of a zone.
     */
    public class Instance
        implements SpeakHandler.SpeakerValidator
    {
        /**
         * Returns the zone identifier of this instance, or 0 if not a zone instance.
         */
        public int getZoneId ()
        {
            return _zoneId;
        }

        /**
         * Returns the identifier of this instance, or 0 if not a zone instance.
         */
        public int getInstanceId ()
        {
            return _instanceId;
        }

        /**
         * Returns the language of this instance, or <code>null</code> for none.
         */
        public String getLanguage ()
        {
            return _language;
        }

        /**
         * Returns a reference to the party associated with this instance, or <code>null</code> if
         * not a party instance.
         */
        public Party getParty ()
        {
            return _party;
        }

        /**
         * Returns a reference to the distributed zone instance object managed for this instance.
         */
        public ZoneInstanceObject getZoneGeneralObject ()
        {
            return _zoneGeneralObj;
        }

        /**
         * Returns a reference to the distributed zone instance object managed for this instance.
         */
        public ZoneInstanceObject getZoneTradeObject ()
        {
            return _zoneTradeObj;
        }

        /**
         * Adds an instance observer.
         */
        public void addObserver (InstanceObserver observer)
        {
            _observers.add(observer);
        }

        /**
         * Removes an instance observer.
         */
        public void removeObserver (InstanceObserver observer)
        {
            _observers.remove(observer);
        }

        /**
         * Adds a player to this instance.
         */
        public void addPlayer (final PlayerObject player)
        {
            // ensure that the player has been removed from any other instance
            ProjectXSceneRegistry.removeFromInstance(player);

            // associate the player with this instance
            PlayerLocal local = player.getLocal(PlayerLocal.class);
            local.instance = this;
            // This timestamp is what removePlayer uses to report how many seconds the player spent
            // in the instance.
            local.enteredInstance = System.currentTimeMillis();
            player.setInstanceId(_instanceId);
            _population++;

            // if this is a zone instance, we must update the player's distributed objects
            if (_zoneId != 0) {
                player.setZoneGeneralOid(_zoneGeneralObj.getOid());
                _zoneGeneralObj.players.add(player);
                player.setZoneTradeOid(_zoneTradeObj.getOid());
                _zoneTradeObj.players.add(player);
                _peermgr.zoneInstanceUpdated(_zoneId, _instanceId, _population);
            }

            // notify the observers
            _observers.apply(new ObserverList.ObserverOp<InstanceObserver>() {
                public boolean apply (InstanceObserver observer) {
                    observer.playerAdded(Instance.this, player);
                    return true;
                }
            });
        }

        /**
         * Removes a player from this instance.
         */
        public void removePlayer (final PlayerObject player)
        {
            // if the player is not in this instance, there's nothing to do
            if (getInstance(player) != this) {
                return;
            }

            // disassociate the player from this instance
            PlayerLocal local = player.getLocal(PlayerLocal.class);
            local.instance = null;
            // Time spent is measured from the entry timestamp and truncated to whole seconds; for
            // example, 2500 ms becomes 2.
            final int seconds = (int)((System.currentTimeMillis() - local.enteredInstance) / 1000L);
            player.setInstanceId(0);
            _population--;

            // if this is a zone instance, we must update the player's distributed objects
            if (_zoneId != 0) {
                player.setZoneGeneralOid(0);
                _zoneGeneralObj.players.remove(player);
                player.setZoneTradeOid(0);
                _zoneTradeObj.players.remove(player);
                _peermgr.zoneInstanceUpdated(_zoneId, _instanceId, _population);
            }

            // notify the observers
            _observers.apply(new ObserverList.ObserverOp<InstanceObserver>() {
                public boolean apply (InstanceObserver observer) {
                    observer.playerRemoved(Instance.this, player, seconds);
                    return true;
                }
            });

            // if empty, let those know who care
            checkEmpty();
        }

        /**
         * Returns the number of players in this instance.
         */
        public int getPopulation ()
        {
            return _population;
        }

        /**
         * Resolves the scene manager for the specified scene.
         *
         * @param sceneId the id of the scene to resolve.
         * @param target the listener to notify when the scene is resolved.
         */
        public void resolveScene (final int sceneId, ResolutionListener target)
        {
            // if we already have a manager, just pass it to the target
            SceneManager mgr = getSceneManager(sceneId);
            if (mgr != null) {
                target.sceneWasResolved(mgr);
                return;
            }

            // queue up the target as a resolution listener
            if (!addResolutionListener(sceneId, target)) {
                return;
            }

            // and resolve the scene
            loadScene(sceneId, this, new ResultListener<LoadedScene>() {
                public void requestCompleted (LoadedScene result) {
                    TudeySceneModel model = (TudeySceneModel)result.model;
                    ProjectXSceneConfig config = (ProjectXSceneConfig)model.getPlaceConfig();
                    // The same scene id can resolve to a per-instance copy or to the shared
                    // registry-wide manager, depending on the scene config. Only instanced scenes
                    // end up in this instance's manager map.
                    if (config.isInstanced()) {
                        processInstancedResolution(result.model, result.updates, result.extras, null);
                    } else {
                        processNonInstancedResolution(result.model, result.updates, result.extras);
                    }
                }
                public void requestFailed (Exception cause) {
                    processFailedResolution(sceneId, cause);
                }
            });
        }

        /**
         * Returns a reference to the {@link SceneManager} for the scene with the specified id, or
         * <code>null</code> if the scene is not loaded on this instance.
         */
        public SceneManager getSceneManager (int sceneId)
        {
            SceneManager mgr = _scenemgrs.get(sceneId);
            // This falls back to the registry-wide managers, so non-instanced scenes loaded
            // through this instance are still found here.
            return (mgr == null) ? ProjectXSceneRegistry.this.getSceneManager(sceneId) : mgr;
        }

        /**
         * Creates and starts a copy of the scene manager for the provided scene manager.
         *
         * @param scenemgr the scene manager to copy.
         *
         * @return the created scene manager.
         */
        public ProjectXSceneManager copySceneManager (ProjectXSceneManager scenemgr)
        {
            return processInstancedResolution(
                scenemgr.getSceneModel(), scenemgr.getUpdates(), null, scenemgr);
        }

        /**
         * Sets the active state of this instance.
         */
        public void setActive (boolean active)
        {
            _active = active;
        }

        /**
         * Returns the active state of this instance.
         */
        public boolean isActive ()
        {
            return _active;
        }

        /**
         * Shuts down this instance.
         */
        public void shutdown ()
        {
            // destroy the zone instance object if there is one
            if (_zoneId != 0) {
                // Peers are told the instance is gone before its zone objects are destroyed and
                // their speak dispatchers cleared.
                _peermgr.zoneInstanceDestroyed(_zoneId, _instanceId);
                _invmgr.clearDispatcher(_zoneGeneralObj.speakService);
                _zoneGeneralObj.destroy();
                _invmgr.clearDispatcher(_zoneTradeObj.speakService);
                _zoneTradeObj.destroy();
            }

            // shut down the managers we know about
            for (SceneManager scmgr : _scenemgrs.values()) {
                scmgr.shutdown();
            }

            // and fail to resolve any pending
            Exception cause = new Exception("Instance shutdown.");
            // The pending scene ids are copied to an array first, because processFailedResolution
            // removes entries from the map being iterated.
            for (int sceneId : _penders.intKeySet().toIntArray()) {
                processFailedResolution(sceneId, cause);
            }
        }

        // documentation inherited from interface SpeakHandler.SpeakerValidator
        public boolean isValidSpeaker (
            DObject speakobj, ClientObject speaker, byte mode)
        {
            // Speech on either zone object is allowed only from players whose current general zone
            // object is this instance's, which is how the trade chat is tied to the same
            // membership.
            return ((PlayerObject)speaker).zoneGeneralOid == _zoneGeneralObj.getOid();
        }

        @Override
        public String toString ()
        {
            return "[zoneId=" + _zoneId + ", instanceId=" + _instanceId + ", party=" + _party + "]";
        }

        public Instance (int zoneId, int instanceId, String language)
        {
            // configure the basics
            _zoneId = zoneId;
            _instanceId = instanceId;
            _language = language;

            // create the zone objects
            _omgr.registerObject(_zoneGeneralObj = new ZoneInstanceObject());
            _zoneGeneralObj.speakService = _invmgr.registerProvider(
                new SpeakHandler(_zoneGeneralObj, this), SpeakMarshaller.class);
            _omgr.registerObject(_zoneTradeObj = new ZoneInstanceObject());
            _zoneTradeObj.speakService = _invmgr.registerProvider(
                new SpeakHandler(_zoneTradeObj, this), SpeakMarshaller.class);

            // let the peer manager know the good news
            _peermgr.zoneInstanceCreated(zoneId, instanceId, _language);
        }

        /**
         * Party instances have zone id 0, so they never get zone objects, chat services or peer
         * notifications.
         */
        public Instance (Party party)
        {
            _party = party;
        }

        protected boolean addResolutionListener (int sceneId, ResolutionListener rl)
        {
            List<ResolutionListener> penders = _penders.get(sceneId);
            boolean newList = false;
            if (penders == null) {
                _penders.put(sceneId, penders = Lists.newArrayList());
                newList = true;
            }
            penders.add(rl);
            return newList;
        }

        protected ProjectXSceneManager processInstancedResolution (
            SceneModel model, UpdateList updates, Object extras, ProjectXSceneManager original)
        {
            // initialize the model
            ((TudeySceneModel)model).init(_cfgmgr);

            // create the scene object
            try {
                final Scene scene = _scfact.createScene(model,
                    _confact.createPlaceConfig(model));
                return (ProjectXSceneManager)_plreg.createPlace(scene.getPlaceConfig(),
                    new PlaceRegistry.PreStartupHook() {
                        public void invoke (PlaceManager pmgr) {
                            ((ProjectXSceneManager)pmgr).setSceneData(
                                scene, updates, extras,
                                ProjectXSceneRegistry.this, Instance.this, original);
                        }
                    });
            } catch (Exception e) {
                // Failure is routed through the normal path, so any listeners waiting for this
                // scene are told. Callers of copySceneManager get null back.
                processFailedResolution(model.sceneId, e);
                return null;
            }
        }

        protected void processNonInstancedResolution (
            SceneModel model, UpdateList updates, Object extras)
        {
            // make sure there's someone waiting
            int sceneId = model.sceneId;
            // Removing the pending list here hands ownership of these listeners to whichever path
            // below answers them; none of them stays queued on the instance.
            List<ResolutionListener> penders = _penders.remove(sceneId);
            if (penders == null) {
                return;
            }

            // see if we already have a scene manager associated with this id
            SceneManager scmgr = ProjectXSceneRegistry.this.getSceneManager(sceneId);
            if (scmgr != null) {
                for (ResolutionListener rl : penders) {
                    try {
                        rl.sceneWasResolved(scmgr);
                    } catch (Exception e) {
                        log.warning("Resolution listener choked.", e);
                    }
                }
                return;
            }

            // if the normal scene registry already has pending resolution listeners, there's
            // no reason for us to load; we can just pipe our pending listeners over there
            List<ResolutionListener> rpenders = ProjectXSceneRegistry.this._penders.get(sceneId);
            // Another load of the shared scene is already pending at the registry level, so these
            // listeners just join it and nothing is loaded twice.
            if (rpenders != null) {
                rpenders.addAll(penders);
                return;
            }

            // otherwise, we need to load, so re-register the penders with the super class
            ProjectXSceneRegistry.this._penders.put(sceneId, penders);
            ProjectXSceneRegistry.this.processSuccessfulResolution(model, updates, extras);
        }

        protected void processFailedResolution (int sceneId, Exception cause)
        {
            if (!(cause instanceof NoSuchSceneException)) {
                log.warning("Failed to resolve scene.", "sceneId", sceneId, cause);
            }

            // notify the pending resolution listeners
            List<ResolutionListener> penders = _penders.remove(sceneId);
            if (penders != null) {
                for (ResolutionListener rl : penders) {
                    try {
                        rl.sceneFailedToResolve(sceneId, cause);
                    } catch (Exception e) {
                        log.warning("Resolution listener choked.", e);
                    }
                }
                // Only a failure that actually cleared pending listeners can make the instance
                // empty, so the emptiness check runs only in that case.
                checkEmpty();
            }
        }

        protected void sceneManagerDidStart (SceneManager scmgr)
        {
            // register the scene manager
            int sceneId = scmgr.getScene().getId();
            _scenemgrs.put(sceneId, scmgr);
            log.debug("Registering scene manager", "scid", sceneId, "scmgr", scmgr);

            // notify the pending resolution listeners
            List<ResolutionListener> penders = _penders.remove(sceneId);
            if (penders != null) {
                for (ResolutionListener rl : penders) {
                    try {
                        rl.sceneWasResolved(scmgr);
                    } catch (Exception e) {
                        log.warning("Resolution listener choked.", e);
                    }
                }
            }
        }

        protected void unmapSceneManager (SceneManager scmgr)
        {
            // The map is keyed by scene id, so a second manager for the same id in one instance
            // would have replaced the first. Unmapping an id that is no longer present only logs a
            // warning.
            if (_scenemgrs.remove(scmgr.getScene().getId()) == null) {
                log.warning("Requested to unmap unmapped scene manager.", "scmgr", scmgr);
            } else {
                log.debug("Unmapped scene manager", "scmgr", scmgr);
                checkEmpty();
            }
        }

        protected void checkEmpty ()
        {
            // All three must be clear: no running managers, no pending resolutions and no players.
            // The check uses <= 0 so that a population that has gone below zero still counts as
            // empty.
            if (_scenemgrs.isEmpty() && _penders.isEmpty() && _population <= 0) {
                _observers.apply(new ObserverList.ObserverOp<InstanceObserver>() {
                    public boolean apply (InstanceObserver observer) {
                        observer.instanceBecameEmpty(Instance.this);
                        return true;
                    }
                });
            }
        }

        /** The zone and instance id values. */
        protected int _zoneId, _instanceId;

        /** The language of this instance. */
        protected String _language;

        /** If party instance; the party, otherwise <code>null</code>. */
        protected Party _party;

        /** The zone objects; if non-zone instance, <code>null</code>. */
        protected ZoneInstanceObject _zoneGeneralObj, _zoneTradeObj;

        /** The scene manager and pending resolution lists. */
        protected IntMap<SceneManager> _scenemgrs = IntMaps.newHashIntMap();
        protected IntMap<List<ResolutionListener>> _penders = IntMaps.newHashIntMap();

        /** Observers for this instance. */
        protected ObserverList<InstanceObserver> _observers = ObserverList.newFastUnsafe();

        /** The current population. */
        protected int _population;

        /** True if this instance is still active. */
        protected boolean _active = true;
    }

    /**
     * An interface implemented by instance observers.
     */
    public static interface InstanceObserver
    {
        /**
         * Notifies this observer that the specified player has been added to the given instance.
         */
        public void playerAdded (Instance instance, PlayerObject player);

        /**
         * Notifies this observer that the specified player has been removed from the given
         * instance.  Reports how long the player spent in the instance.
         */
        public void playerRemoved (Instance instance, PlayerObject player, int seconds);

        /**
         * Notifies this observer that the specified instance has become empty.
         */
        public void instanceBecameEmpty (Instance instance);
    }

    /**
     * Removes the player from its current instance, if any.
     */
    public static void removeFromInstance (PlayerObject player)
    {
        Instance instance = getInstance(player);
        if (instance != null) {
            instance.removePlayer(player);
        }
    }

    /**
     * Returns the player's current instance, or <code>null</code> if none.
     */
    public static Instance getInstance (PlayerObject player)
    {
        PlayerLocal local = player.getLocal(PlayerLocal.class);
        return (local == null) ? null : local.instance;
    }

    /**
     * Creates the Tudey scene registry.
     */
    @Inject public ProjectXSceneRegistry (
        PresentsDObjectMgr omgr, InvocationManager invmgr)
    {
        super(omgr, invmgr);
        _invmgr = invmgr;
    }

    /**
     * Initializes the registry after all initialization/injection has completed.
     */
    public void init ()
    {
        // create the tickers
        ServerConfigObject servercfg = _adminmgr.getServerConfigObject();
        DungeonConfigObject dungeoncfg = _adminmgr.getDungeonConfigObject();
        // The tick rate is turned into milliseconds per tick; for example, 30 ticks per second
        // gives 1000 / 30 = 33 ms. A configured rate of 0 would throw here.
        _baseTickers.add(new SceneTicker.EventThread(_omgr, 1000 / servercfg.baseTicksPerSecond));
        _dungeonTickers.add(new SceneTicker.EventThread(
            _omgr, 1000 / dungeoncfg.dungeonTicksPerSecond));

        // load up the scene names
        for (SceneNameRecord name : _scenerepo.loadSceneNames()) {
            _sceneNames.put(name.sceneId, name.name);
        }

        // listen for config changes
        servercfg.addListener(createTickRateListener("baseTicksPerSecond", _baseTickers));
        dungeoncfg.addListener(createTickRateListener("dungeonTicksPerSecond", _dungeonTickers));
    }

    /**
     * Creates and returns a new {@link Instance} for the given zone and instance ids.
     */
    public Instance createInstance (int zoneId, int instanceId, String language)
    {
        return new Instance(zoneId, instanceId, language);
    }

    /**
     * Creates and returns a new {@link Instance} for the given party.
     */
    public Instance createInstance (Party party)
    {
        return new Instance(party);
    }

    /**
     * Registers a test scene model.
     */
    public void registerTestScene (TudeySceneModel model)
    {
        _testScenes.put(model.sceneId, new LoadedScene(model, new UpdateList(), null));
    }

    /**
     * Clears a registered test scene.
     */
    public void clearTestScene (int sceneId)
    {
        _testScenes.remove(sceneId);
    }

    /**
     * Registers a random level to be resolved.
     *
     * @return the assigned scene id.
     */
    public int registerRandomLevel (RandomLevelData randomLevelData)
    {
        // Random level ids count up from just below 2^30, so the first id handed out is
        // 1073741823; this keeps them away from ids the repository assigns. There is no wraparound
        // check, so the int would overflow only after about a billion registrations.
        int sceneId = ++_lastRandomLevelSceneId;
        _randomLevels.put(sceneId, randomLevelData);
        return sceneId;
    }

    /**
     * Returns a reference to the base tickers.
     */
    public List<SceneTicker> getBaseTickers ()
    {
        return _baseTickers;
    }

    /**
     * Returns the next base ticker.  This is used to assign a ticker to each scene as it is
     * instantiated in round-robin fashion.
     */
    public SceneTicker getNextBaseTicker ()
    {
        // The index is advanced before it is read, so the first call returns ticker 1 mod size,
        // which is ticker 0 when there is only one. An empty ticker list, meaning init has not
        // run, causes division by zero here.
        _baseTickerIdx = (_baseTickerIdx + 1) % _baseTickers.size();
        return _baseTickers.get(_baseTickerIdx);
    }

    /**
     * Returns a reference to the dungeon tickers.
     */
    public List<SceneTicker> getDungeonTickers ()
    {
        return _dungeonTickers;
    }

    /**
     * Returns the next dungeon ticker.  This is used to assign a ticker to each instance as it is
     * instantiated in round-robin fashion.
     */
    public SceneTicker getNextDungeonTicker ()
    {
        _dungeonTickerIdx = (_dungeonTickerIdx + 1) % _dungeonTickers.size();
        return _dungeonTickers.get(_dungeonTickerIdx);
    }

    /**
     * Returns the name of the scene with the specified id, or null if it could not be found.
     */
    public String getSceneName (int sceneId)
    {
        return _sceneNames.get(sceneId);
    }

    /**
     * Returns a list of the ids of all scenes whose names contain the specified partial name.
     * The list will be empty if no matches are found.
     */
    public List<Integer> getScenes (String partialName)
    {
        // Matching is case-insensitive and is done on the translated name from the projectx
        // bundle, not on the stored key.
        partialName = partialName.toLowerCase();
        List<Integer> sceneIds = Lists.newArrayList();
        MessageBundle msgs = _msgmgr.getBundle("projectx");
        for (Map.Entry<Integer, String> entry : _sceneNames.entrySet()) {
            if (msgs.xlate(entry.getValue()).toLowerCase().contains(partialName)) {
                sceneIds.add(entry.getKey());
            }
        }
        return sceneIds;
    }

    @Override // documentation inherited
    // implemented to provide visibility
    public void addPortalMapping (BodyObject source, int sceneId, Object portalKey)
    {
        super.addPortalMapping(source, sceneId, portalKey);
    }

    @Override // documentation inherited
    public void resolveScene (
        ClientObject caller, int sceneId, ResolutionListener target)
    {
        // Callers in an instance resolve through it, so instanced scenes get per-instance
        // managers. Everyone else goes through the shared registry path.
        Instance instance = getInstance((PlayerObject)caller);
        if (instance == null) {
            resolveScene(sceneId, target);
        } else {
            instance.resolveScene(sceneId, target);
        }
    }

    @Override // documentation inherited
    public void resolveScene (final int sceneId, ResolutionListener target)
    {
        // if we already have a manager, just pass it to the target
        SceneManager mgr = _scenemgrs.get(sceneId);
        if (mgr != null) {
            target.sceneWasResolved(mgr);
            return;
        }

        // queue up the target as a resolution listener
        if (!addResolutionListener(sceneId, target)) {
            return;
        }

        // and resolve the scene
        loadScene(sceneId, null, new ResultListener<LoadedScene>() {
            public void requestCompleted (LoadedScene result) {
                processSuccessfulResolution(result.model, result.updates, result.extras);
            }
            public void requestFailed (Exception cause) {
                processFailedResolution(sceneId, cause);
            }
        });
    }

    @Override // documentation inherited
    public void moveBody (BodyObject source, int sceneId)
    {
        PlayerObject player = (PlayerObject)source;
        // Players with status 2 or with no receivers are not moved now. They leave their current
        // scene and keep the destination so they can be moved there when they refresh.
        if (player.status == 2 || player.receivers.isEmpty()) {
            // leave the occupied scene but store the destination for when we refresh
            leaveOccupiedScene(player);
            player.setReconnectSceneId(sceneId);

        } else {
            super.moveBody(player, sceneId);
        }
    }

    @Override // documentation inherited
    public void leaveOccupiedScene (BodyObject source)
    {
        super.leaveOccupiedScene(source);

        // clear the reconnect scene id, and reconnect scene data
        PlayerObject plobj = (PlayerObject)source;
        // The reconnect target and the scene-scoped persistent data are cleared on every leave.
        // For this reason moveBody sets the reconnect id after leaving, not before.
        plobj.setReconnectSceneId(0);
        plobj.clear(Persistence.SCENE);
    }

    @Override // documentation inherited
    protected void sceneManagerDidStart (SceneManager scmgr)
    {
        // if the scene manager belongs to an instance, let the instance handle it
        Instance instance = ((ProjectXSceneManager)scmgr).getInstance();
        if (instance == null) {
            super.sceneManagerDidStart(scmgr);
        } else {
            instance.sceneManagerDidStart(scmgr);
        }
    }

    @Override // documentation inherited
    protected void unmapSceneManager (SceneManager scmgr)
    {
        // if the scene manager belongs to an instance, let the instance unmap it
        Instance instance = ((ProjectXSceneManager)scmgr).getInstance();
        if (instance == null) {
            super.unmapSceneManager(scmgr);
        } else {
            instance.unmapSceneManager(scmgr);
        }
    }

    /**
     * Creates a listener that will update the tick rate in the supplied tickers when the tick
     * rate is changed.
     */
    protected AttributeChangeListener createTickRateListener (
        final String name, final List<SceneTicker> tickers)
    {
        return new AttributeChangeListener() {
            public void attributeChanged (AttributeChangedEvent event) {
                if (!event.getName().equals(name)) {
                    return;
                }
                // The same conversion as in init is applied to every ticker, so all tickers of one
                // kind always share one interval.
                int interval = 1000 / event.getIntValue();
                for (int ii = 0, nn = tickers.size(); ii < nn; ii++) {
                    tickers.get(ii).setTargetInterval(interval);
                }
            }
        };
    }

    /**
     * [Re-]loads the indicated scene.
     */
    protected void loadScene (final int sceneId, Instance instance, ResultListener<LoadedScene> rl)
    {
        // removes the loader entry once the load completes
        abstract class SceneResolverUnit extends RepositoryListenerUnit<LoadedScene>
        {
            public SceneResolverUnit (String name, ResultListener<LoadedScene> listener) {
                super(name, listener);
            }

            /**
             * The loader entry is removed after the listeners have been notified, so a listener
             * that asks for the same scene during notification joins the list that is being
             * finished rather than starting a new load.
             */
            @Override public void handleSuccess () {
                super.handleSuccess();
                _loaders.remove(sceneId);
            }

            @Override public void handleFailure (Exception e) {
                super.handleFailure(e);
                _loaders.remove(sceneId);
            }
        }

        // see if it's a test scene
        LoadedScene test = _testScenes.get(sceneId);
        // Test scenes answer synchronously and skip the loader map entirely, so they are never
        // deduplicated or cleared by a resolver unit.
        if (test != null) {
            rl.requestCompleted(test);
            return;
        }

        // see if we're already loading it
        ResultListenerList<LoadedScene> list = _loaders.get(sceneId);
        if (list != null) {
            list.add(rl);
            return;
        }

        // The first request for a scene creates the loader list and starts exactly one load; later
        // callers for the same id attach to this list instead of loading again, until the unit's
        // success or failure handler removes the entry.
        _loaders.put(sceneId, list = new ResultListenerList<LoadedScene>());
        list.add(rl);

        // see if it's a random level to be generated
        final RandomLevelData randomLevel = _randomLevels.remove(sceneId);
        if (randomLevel != null) {
            // A non-null instance is assumed to be a party instance here; a zone instance asking
            // for a random level would fail on the null party. Registry-level loads use depth 0.
            final int depth = (instance == null) ? 0 : instance.getParty().getDepth();
            _randomLevelCreator.postUnit(new SceneResolverUnit("assembleScene", list) {
                public LoadedScene invokePersistResult () throws Exception {
                    TudeySceneModel model = _randomLevelCreator.create(randomLevel, depth);
                    model.sceneId = sceneId;
                    return new LoadedScene(model, new UpdateList(), null);
                }
            });

        } else {
            _invoker.postUnit(new SceneResolverUnit("loadScene", list) {
                public LoadedScene invokePersistResult () throws Exception {
                    SceneModel model = _screp.loadSceneModel(sceneId);
                    return new LoadedScene(
                        model, _screp.loadUpdates(sceneId), _screp.loadExtras(sceneId, model));
                }
            });
        }
    }

    /**
     * Contains data resolved for a loaded scene.
     */
    protected static class LoadedScene
    {
        /** The scene's model. */
        public final SceneModel model;

        /** The scene's updates. */
        public final UpdateList updates;

        /** The extras information. */
        public final Object extras;

        /**
         * Creates a loaded scene.
         */
        public LoadedScene (SceneModel model, UpdateList updates, Object extras)
        {
            this.model = model;
            this.updates = updates;
            this.extras = extras;
        }
    }

    /** Queue of scene resolution requests by scene id. */
    protected IntMap<ResultListenerList<LoadedScene>> _loaders =
        IntMaps.newHashIntMap();

    /** A registry of test scenes. */
    protected IntMap<LoadedScene> _testScenes = IntMaps.newHashIntMap();

    /** Maps random levels by id. */
    protected IntMap<RandomLevelData> _randomLevels = IntMaps.newHashIntMap();

    /** Increments scene ids when registering random levels. */
    protected int _lastRandomLevelSceneId = 1073741822;

    /** The base scene tickers. */
    protected List<SceneTicker> _baseTickers = Lists.newArrayList();

    /** The dungeon tickers. */
    protected List<SceneTicker> _dungeonTickers = Lists.newArrayList();

    /** Indices used to get the next tickers in round-robin fashion. */
    protected int _baseTickerIdx, _dungeonTickerIdx;

    /** Maps scene ids to scene names. */
    protected Map<Integer, String> _sceneNames = Maps.newHashMap();

    /** The invocation manager in use. */
    protected InvocationManager _invmgr;

    /** The message manager in use. */
    @Inject protected MessageManager _msgmgr;

    /** Used to communicate with peer servers. */
    @Inject protected ProjectXPeerManager _peermgr;

    /** Used to lookup server and dungeon config values. */
    @Inject protected ProjectXAdminManager _adminmgr;

    /** Assembles random levels. */
    @Inject protected RandomLevelCreator _randomLevelCreator;

    /** Loads scene data at the lowest level. */
    @Inject protected ProjectXSceneRepository _scenerepo;
}
