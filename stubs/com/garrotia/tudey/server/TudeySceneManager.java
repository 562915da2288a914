// Stand-in for the engine's TudeySceneManager, written from this project's callers: runs a
// Tudey scene on the server: the logics of its entries and actors, the tick participants, the
// actor and sensor spaces, and the scene's clock. It does no collision against scene geometry.
package com.garrotia.tudey.server;

import com.google.inject.Inject;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.crowd.server.CrowdSession;
import com.garrotia.math.Vector2f;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationProvider;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.InputFrame;
import com.garrotia.tudey.data.TudeySceneMarshaller;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.data.TudeySceneObject;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.EntryLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.server.logic.PawnLogic;
import com.garrotia.tudey.server.util.SceneTicker;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.space.Space;
import com.garrotia.tudey.space.SpaceElement;
import com.garrotia.whirled.server.SceneManager;
import com.samskivert.util.RunQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TudeySceneManager extends SceneManager
    implements RunQueue
{
    /** Something ticked with the scene. */
    public interface TickParticipant
    {
        /** Returns false to be removed. */
        boolean tick (int timestamp);
    }

    /** Something triggered by actors touching its shape in the sensor space. */
    public interface Sensor
    {
        int getMask ();

        void trigger (int timestamp, ActorLogic actor);
    }

    /** A sensor triggered by actors intersecting it. */
    public interface IntersectionSensor extends Sensor
    {
    }

    /** Told when actors are added to and removed from the scene. */
    public interface ActorObserver
    {
        void actorAdded (ActorLogic logic);

        void actorRemoved (ActorLogic logic);
    }

    public static boolean isTickProfEnabled () { return _tickProfEnabled; }
    public static void setTickProfEnabled (boolean enabled) { _tickProfEnabled = enabled; }
    public static void setTickProfInterval (int interval) { _tickProfInterval = interval; }

    /** Logs the time spent ticking each scene. */
    public static void dumpTickProfiles ()
    {
        synchronized (_tickProfiles) {
            for (Map.Entry<String, long[]> entry : _tickProfiles.entrySet()) {
                long[] prof = entry.getValue();
                System.err.println("Tick profile " + entry.getKey() + ": " + prof[0] +
                    " ticks, " + (prof[0] == 0 ? 0 : prof[1] / prof[0]) + " ms each");
            }
        }
    }

    public static void clearTickProfiles ()
    {
        synchronized (_tickProfiles) {
            _tickProfiles.clear();
        }
    }

    public ConfigManager getConfigManager () { return _cfgmgr; }

    /** Returns the ticker to tick this scene with, or null if none. */
    public SceneTicker getTicker () { return null; }

    public boolean getDebugRegions () { return false; }

    /** Returns the config of the pawn for the body, or null for none. */
    public ConfigReference<ActorConfig> getPawnConfig (BodyObject body) { return null; }

    public TudeySceneModel getSceneModel () { return _sceneModel; }

    public int getTimestamp () { return _timestamp; }
    public int getPreviousTimestamp () { return _previousTimestamp; }

    /** Returns the timestamp the next tick will have. */
    public int getNextTimestamp ()
    {
        return _timestamp + Math.max(1, _tickDuration);
    }

    /** Creates a logic instance of the named class through the injector, or null. */
    public Logic createLogic (String className)
    {
        try {
            Class<?> clazz = Class.forName(className);
            return (Logic)(_injector == null ? clazz.newInstance() : _injector.getInstance(clazz));
        } catch (Exception e) {
            System.err.println("Failed to create logic " + className + ": " + e);
            return null;
        }
    }

    public void addTickParticipant (TickParticipant participant)
    {
        if (!_tickParticipants.contains(participant)) {
            _tickParticipants.add(participant);
        }
    }

    public void removeTickParticipant (TickParticipant participant)
    {
        _tickParticipants.remove(participant);
    }

    public void addActorObserver (ActorObserver observer) { _actorObservers.add(observer); }
    public void removeActorObserver (ActorObserver observer) { _actorObservers.remove(observer); }

    public ActorLogic getActorLogic (int id) { return _actors.get(id); }

    /** Returns the pawn of the body, if it has one here. */
    public ActorLogic getTarget (BodyObject body)
    {
        return (_tsobj == null) ? null : _actors.get(_tsobj.getPawnId(body.getOid()));
    }

    public Space getActorSpace () { return _actorSpace; }
    public Space getSensorSpace () { return _sensorSpace; }

    /** Returns the logics carrying the tag. */
    public List<Logic> getTagged (String tag)
    {
        List<Logic> tagged = new ArrayList<Logic>();
        for (Logic logic : _entries.values()) {
            if (logic.isTagged(tag)) {
                tagged.add(logic);
            }
        }
        for (Logic logic : _actors.values()) {
            if (logic.isTagged(tag)) {
                tagged.add(logic);
            }
        }
        return tagged;
    }

    /** Notes where a body entering the scene should appear. */
    public void mapEnteringBody (BodyObject body, Object portalKey)
    {
        _entering.put(body.getOid(), portalKey);
    }

    public ActorLogic spawnActor (int timestamp, Vector2f translation, float rotation,
        ConfigReference<ActorConfig> ref)
    {
        return spawnActor(timestamp, translation, rotation, ref, null);
    }

    /** Spawns an actor, taking the state of the given one if it is not null. */
    public ActorLogic spawnActor (int timestamp, Vector2f translation, float rotation,
        ConfigReference<ActorConfig> ref, Actor actor)
    {
        ActorConfig config = _cfgmgr.getConfig(ActorConfig.class, ref);
        ActorConfig.Original original = (config == null) ? null : config.getOriginal(_cfgmgr);
        if (original == null) {
            return null;
        }
        ActorLogic logic = (ActorLogic)createLogic(original.getLogicClassName());
        if (logic == null) {
            return null;
        }
        int id = ++_lastActorId;
        if (actor != null) {
            Actor copy = (Actor)actor.copy(null);
            logic.init(this, original, copy);
        } else {
            logic.init(this, ref, original, id, timestamp, translation, rotation);
        }
        _actors.put(logic.getActor().getId(), logic);
        _actorSpace.add(logic.getShapeElement());
        for (ActorObserver observer : new ArrayList<ActorObserver>(_actorObservers)) {
            observer.actorAdded(logic);
        }
        return logic;
    }

    public Pathfinder getPathfinder () { return _pathfinder; }

    /** Fires an effect at the target's place; effects are shown by clients, sent to none here. */
    public void fireEffect (int timestamp, Logic target, Vector2f translation, float rotation,
        ConfigReference<com.garrotia.tudey.config.EffectConfig> ref)
    {
    }

    public void fireEffect (int timestamp, Logic target, Vector2f translation, float rotation,
        String name)
    {
        fireEffect(timestamp, target, translation, rotation,
            new ConfigReference<com.garrotia.tudey.config.EffectConfig>(name));
    }

    /** Removes the actor's logic from the scene. */
    public void removeActorLogic (int id)
    {
        ActorLogic logic = _actors.remove(id);
        if (logic == null) {
            return;
        }
        _actorSpace.remove(logic.getShapeElement());
        logic.removed();
        for (ActorObserver observer : new ArrayList<ActorObserver>(_actorObservers)) {
            observer.actorRemoved(logic);
        }
    }

    /** Adds the logic of a scene entry, if its config names one. */
    public EntryLogic addLogic (TudeySceneModel.Entry entry, boolean notify)
    {
        String cname = entry.getLogicClassName(_cfgmgr);
        EntryLogic logic = (cname == null) ? null : (EntryLogic)createLogic(cname);
        if (logic == null) {
            return null;
        }
        logic.init(this, entry);
        _entries.put(entry.getKey(), logic);
        return logic;
    }

    /** Triggers the sensors of the type whose masks match the flags and that touch a shape. */
    public int triggerSensors (Class<? extends Sensor> type, int timestamp,
        Collection<Shape> shapes, int flags, ActorLogic actor)
    {
        int count = 0;
        for (Shape shape : shapes) {
            _sensorSpace.getIntersecting(shape, _elements);
            for (SpaceElement element : _elements) {
                Object sensor = element.getUserObject();
                if (type.isInstance(sensor) && (((Sensor)sensor).getMask() & flags) != 0) {
                    ((Sensor)sensor).trigger(timestamp, actor);
                    count++;
                }
            }
            _elements.clear();
        }
        return count;
    }

    /** Triggers the intersection sensors that the actor touches. */
    public int triggerIntersectionSensors (int timestamp, ActorLogic actor)
    {
        Shape shape = actor.getShape();
        return (shape == null) ? 0 : triggerSensors(IntersectionSensor.class, timestamp,
            Collections.singletonList(shape), actor.getActor().getCollisionFlags(), actor);
    }

    /** Finds how far the shape penetrates the scene; there is no scene geometry here. */
    public boolean getPenetration (Actor actor, Shape shape, Vector2f result)
    {
        return false;
    }

    /** Whether the shape collides with the scene or its actors. */
    public boolean collides (Actor actor, Shape shape)
    {
        _actorSpace.getIntersecting(shape, _elements);
        try {
            for (SpaceElement element : _elements) {
                ActorLogic logic = (ActorLogic)element.getUserObject();
                if (logic.getActor() != actor && actor.canCollide(logic.getActor())) {
                    return true;
                }
            }
            return false;
        } finally {
            _elements.clear();
        }
    }

    /** Queues the runnable to run at the start of the next tick. */
    public void postRunnable (Runnable runnable)
    {
        synchronized (_runnables) {
            _runnables.add(runnable);
        }
    }

    public boolean isDispatchThread () { return Thread.currentThread() == _tickThread; }
    public boolean isRunning () { return true; }

    /** Advances the scene's clock and ticks its participants. */
    public void tick ()
    {
        _tickThread = Thread.currentThread();
        List<Runnable> runnables;
        synchronized (_runnables) {
            runnables = new ArrayList<Runnable>(_runnables);
            _runnables.clear();
        }
        for (Runnable runnable : runnables) {
            runnable.run();
        }
        long now = System.currentTimeMillis();
        _tickDuration = (_lastTick == 0L) ? 0 : (int)(now - _lastTick);
        _lastTick = now;
        _previousTimestamp = _timestamp;
        _timestamp += _tickDuration;
        for (TickParticipant participant : new ArrayList<TickParticipant>(_tickParticipants)) {
            if (!participant.tick(_timestamp)) {
                _tickParticipants.remove(participant);
            }
        }
        if (_tickProfEnabled) {
            String key = getClass().getSimpleName();
            synchronized (_tickProfiles) {
                long[] prof = _tickProfiles.get(key);
                if (prof == null) {
                    _tickProfiles.put(key, prof = new long[2]);
                }
                prof[0]++;
                prof[1] += System.currentTimeMillis() - now;
            }
        }
    }

    @Override
    protected PlaceObject createPlaceObject ()
    {
        return _tsobj = new TudeySceneObject();
    }

    /** Receives the requests that clients send through the scene's TudeySceneMarshaller (the
     * method names are the marshaller's). */
    public class TudeySceneProvider implements InvocationProvider
    {
        /** The client has entered the scene. */
        public void Pc (ClientObject caller)
        {
        }

        /** Input frames sent reliably. */
        public void a (ClientObject caller, int acknowledge, int smoothedTime, InputFrame[] frames)
        {
            ActorLogic pawn = (caller instanceof BodyObject) ? getTarget((BodyObject)caller) : null;
            if (pawn instanceof PawnLogic) {
                ((PawnLogic)pawn).enqueueInput(frames);
            }
        }

        /** Input frames sent over the unreliable channel. */
        public void b (ClientObject caller, int acknowledge, int smoothedTime, InputFrame[] frames)
        {
            a(caller, acknowledge, smoothedTime, frames);
        }
    }

    @Override
    protected void didStartup ()
    {
        super.didStartup();
        _tsobj.setTudeySceneService(
            addProvider(new TudeySceneProvider(), TudeySceneMarshaller.class));
        createEntryLogics((_scene == null) ? null : (TudeySceneModel)_scene.getSceneModel());
        _ticker = getTicker();
        if (_ticker != null) {
            _ticker.add(this);
        }
    }

    @Override
    protected void didShutdown ()
    {
        super.didShutdown();
        if (_ticker != null) {
            _ticker.remove(this);
        }
        for (Integer id : new ArrayList<Integer>(_actors.keySet())) {
            removeActorLogic(id);
        }
        for (EntryLogic logic : _entries.values()) {
            logic.removed();
        }
        _entries.clear();
    }

    /** Spawns the pawn of an entering body at its portal or the default entrance. */
    @Override
    protected void bodyEntered (int bodyOid)
    {
        super.bodyEntered(bodyOid);
        BodyObject body = (BodyObject)_omgr.getObject(bodyOid);
        ConfigReference<ActorConfig> ref = (body == null) ? null : getPawnConfig(body);
        if (ref == null) {
            return;
        }
        Object portal = _entering.remove(bodyOid);
        Vector2f translation = Vector2f.ZERO;
        float rotation = 0f;
        if (portal instanceof com.garrotia.math.Transform2D) {
            translation = ((com.garrotia.math.Transform2D)portal).getTranslation();
            rotation = ((com.garrotia.math.Transform2D)portal).getRotation();
        } else {
            Logic entrance = (portal == null) ? null : findPortal(portal);
            if (entrance == null) {
                entrance = getDefaultEntrance();
            }
            if (entrance != null) {
                translation = entrance.getTranslation();
                rotation = entrance.getRotation();
            }
        }
        ActorLogic pawn = spawnActor(getNextTimestamp(), translation, rotation, ref);
        if (pawn == null) {
            return;
        }
        int pawnId = pawn.getActor().getId();
        if (body instanceof com.garrotia.tudey.data.TudeyBodyObject) {
            ((com.garrotia.tudey.data.TudeyBodyObject)body).setPawnId(pawnId);
        }
        com.garrotia.crowd.data.OccupantInfo info = getOccupantInfo(bodyOid);
        if (info instanceof com.garrotia.tudey.data.TudeyOccupantInfo) {
            ((com.garrotia.tudey.data.TudeyOccupantInfo)info).pawnId = pawnId;
            updateOccupantInfo(info);
        }
    }

    /** Removes the pawn of a leaving body. */
    @Override
    protected void bodyLeft (int bodyOid)
    {
        int pawnId = (_tsobj == null) ? 0 : _tsobj.getPawnId(bodyOid);
        super.bodyLeft(bodyOid);
        if (pawnId > 0) {
            removeActorLogic(pawnId);
        }
        BodyObject body = (BodyObject)_omgr.getObject(bodyOid);
        if (body instanceof com.garrotia.tudey.data.TudeyBodyObject) {
            ((com.garrotia.tudey.data.TudeyBodyObject)body).setPawnId(0);
        }
    }

    /** Finds the entry or actor logic mapped to a portal key: an entity key or a logic. */
    protected Logic findPortal (Object portalKey)
    {
        if (portalKey instanceof Logic) {
            return (Logic)portalKey;
        }
        if (portalKey instanceof com.garrotia.tudey.data.EntityKey.Actor) {
            return _actors.get(((com.garrotia.tudey.data.EntityKey.Actor)portalKey).getId());
        }
        if (portalKey instanceof com.garrotia.tudey.data.EntityKey.Entry) {
            return _entries.get(((com.garrotia.tudey.data.EntityKey.Entry)portalKey).getKey());
        }
        return _entries.get(portalKey);
    }

    /** Creates the logics of the model's entries. */
    protected void createEntryLogics (TudeySceneModel sceneModel)
    {
        _sceneModel = sceneModel;
        if (sceneModel == null) {
            return;
        }
        for (TudeySceneModel.Entry entry : sceneModel.getEntries()) {
            addLogic(entry, false);
        }
    }

    /** Returns the logic at which entering bodies appear when they name no portal. */
    protected Logic getDefaultEntrance ()
    {
        return _defaultEntrances.isEmpty() ? null : _defaultEntrances.get(0);
    }

    /** Creates the object that sends the scene to the body's client. */
    protected ClientLiaison createClientLiaison (BodyObject bodyobj, CrowdSession session)
    {
        return new ClientLiaison(this, bodyobj, session);
    }

    @Inject protected ConfigManager _cfgmgr;

    protected TudeySceneObject _tsobj;
    protected SceneTicker _ticker;
    protected TudeySceneModel _sceneModel;
    protected Map<Integer, ActorLogic> _actors = new LinkedHashMap<Integer, ActorLogic>();
    protected Map<Object, EntryLogic> _entries = new LinkedHashMap<Object, EntryLogic>();
    protected List<TickParticipant> _tickParticipants = new ArrayList<TickParticipant>();
    protected List<ActorObserver> _actorObservers = new ArrayList<ActorObserver>();
    protected List<Logic> _defaultEntrances = new ArrayList<Logic>();
    protected Map<Integer, Object> _entering = new HashMap<Integer, Object>();
    protected Pathfinder _pathfinder = new Pathfinder(this);
    protected Space _actorSpace = new Space(), _sensorSpace = new Space();
    protected List<SpaceElement> _elements = new ArrayList<SpaceElement>();
    protected List<Runnable> _runnables = new ArrayList<Runnable>();
    protected Thread _tickThread;
    protected long _lastTick;
    protected int _tickDuration, _timestamp, _previousTimestamp, _lastActorId;
    protected Object _defaultLocalInterest;

    protected static boolean _tickProfEnabled;
    protected static int _tickProfInterval;
    protected static final Map<String, long[]> _tickProfiles = new HashMap<String, long[]>();
}
